package com.brarara.service.service;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.brarara.job.CompressImageJob;
import com.brarara.job.JobManagerUtils;
import com.brarara.job.Priority;
import com.brarara.service.cache.ACache;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import id.zelory.compressor.Compressor;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 保存文件单例服务
 */
public class MediaService extends BaseService {
    /**
     * 应用数据目录
     */
    private static final String APP_DATA_DIR = ".WCS_DATA";

    /**
     * 缓存大小
     */
    private static final int MAX_SIZE = 1024000000;

    /**
     * 缓存数
     */
    private static final int MAX_COUNT = 1000;

    /**
     * 图片路径缓存目录
     */
    private static final String CACHE_DIR = "imagePath";

    /**
     * 图片存储目录
     */
    private static final String CACHE_IMAGE_FOLDER = "assignment-images";

    /**
     * 语音存储目录
     */
    private static final String CACHE_AUDIO_FOLDER = "assignment-audios";

    /**
     * 视频存储目录
     */
    private static final String CACHE_MOVIE_FOLDER = "assignment-movie";

    /**
     * Maps a key of the form "<source path>-<folder>" to the absolute path of the copy made for
     * it, so the same picture is not copied twice into one folder; it is created with MAX_SIZE and
     * MAX_COUNT as its limits.
     */
    private ACache mCache;
    private BaseImageDownloader mBaseImageDownloader;

    /**
     * Private, so the holder is the only creator; the path cache lives in an imagePath folder
     * under FileService's files directory.
     */
    private MediaService() {
        mCache = ACache.get(new File(FileService.getInstance().getFilesDir(), CACHE_DIR), MAX_SIZE, MAX_COUNT);
        mBaseImageDownloader = new BaseImageDownloader(defaultContext);
    }

    public static synchronized MediaService getInstance() {
        return ImageServiceHolder.INSTANCE;
    }

    /**
     * 获得图片文件目录
     * @param customDir
     * @return
     */
    public File getImageFilesDir(String customDir) {
        // An empty or null customDir returns the base image folder itself; any other value gives a
        // subfolder of it, such as .../assignment-images/video-snapshot for "video-snapshot". Both
        // are created when missing.
        File dir;
        if (StringUtils.isEmpty(customDir)) {
            dir = getImageFilesDir();
        } else {
            dir = new File(getImageFilesDir(), customDir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The storage state is read on every call, so the same folder name can point to external
     * pictures storage at one moment and internal files storage at another.
     */
    public File getImageFilesDir() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(FileService.getInstance().getExternalFilesPicturesDir(), CACHE_IMAGE_FOLDER);
        } else {
            file = new File(FileService.getInstance().getFilesDir(), CACHE_IMAGE_FOLDER);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Gives one folder per assignment: id 42 gives .../assignment-images/42 on whichever storage
     * is active.
     */
    public File getImageFilesDir(long assignmentId) {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(FileService.getInstance().getExternalFilesPicturesDir() + File.separator + CACHE_IMAGE_FOLDER, assignmentId + "");
        } else {
            file = new File(FileService.getInstance().getFilesDir() + File.separator + CACHE_IMAGE_FOLDER, assignmentId + "");
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获取图片目录下的文件，不存在时创建
     *
     * @param folder
     * @param path
     * @return
     */
    public File getIsSaveBlurPhotoDir(String folder, String path) {
        // Resolves folder/path under the image folder and creates it as an empty file when absent;
        // an IOException is only printed, and the File is still returned.
        File dir = getImageFilesDir(folder);
        File file = null;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                file = new File(dir, path);
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                file = new File(dir, path);
                if (!file.exists()) {
                    file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * 获取音频文件目录
     * @param customDir
     * @return
     */
    public File getAudioFilesDir(String customDir) {
        // Same rules as getImageFilesDir(String), applied to the audio folder.
        File dir;
        if (StringUtils.isEmpty(customDir)) {
            dir = getAudioFilesDir();
        } else {
            dir = new File(getAudioFilesDir(), customDir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Uses external audio storage when mounted, otherwise internal files, each with an
     * assignment-audios folder.
     */
    public File getAudioFilesDir() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(FileService.getInstance().getExternalFilesAudioDir(), CACHE_AUDIO_FOLDER);
        } else {
            file = new File(FileService.getInstance().getFilesDir(), CACHE_AUDIO_FOLDER);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获得视频文件目录
     * @param customDir
     * @return
     */
    public File getMovieFilesDir(String customDir) {
        File dir;
        if (StringUtils.isEmpty(customDir)) {
            dir = getMovieFilesDir();
        } else {
            dir = new File(getMovieFilesDir(), customDir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public File getMovieFilesDir() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(FileService.getInstance().getExternalFilesMoviesDir(), CACHE_MOVIE_FOLDER);
        } else {
            file = new File(FileService.getInstance().getFilesDir(), CACHE_MOVIE_FOLDER);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获得图片缓存目录
     * @param customDir
     * @return
     */
    public File getImageCacheDir(String customDir) {
        // Same rules again, under the image cache folder rather than the image files folder.
        File dir;
        if (StringUtils.isEmpty(customDir)) {
            dir = getImageCacheDir();
        } else {
            dir = new File(getImageCacheDir(), customDir);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Built on the cache directories rather than the files directories, so its contents are kept
     * apart from getImageFilesDir().
     */
    public File getImageCacheDir() {
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(FileService.getInstance().getExternalCacheDir(), CACHE_IMAGE_FOLDER);
        } else {
            file = new File(FileService.getInstance().getCacheDir(), CACHE_IMAGE_FOLDER);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 获得旧版本图片缓存目录
     * @return
     */
    public File getOldVersionImageCacheDir() {
        // Points to .WCS_DATA at the root of external storage, or in the context's files directory
        // when storage is not mounted; unlike the other getters, it does not go through
        // FileService.
        File file;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            file = new File(Environment.getExternalStorageDirectory(), APP_DATA_DIR);
        } else {
            file = new File(defaultContext.getFilesDir(), APP_DATA_DIR);
        }

        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * 缓存图片路径
     * @param filePath
     * @param url
     */
    private void cacheImagePath(String filePath, String url) {
        mCache.put(filePath, url);
    }

    /**
     * 获得缓存图片路径
     * @param filePath
     * @return
     */
    public String findCacheImagePath(String filePath) {
        // Returns the recorded copy path for a key; callers still check that the file exists
        // before reusing it.
        return mCache.getAsString(filePath);
    }

    /**
     * 压缩图片默认大小
     * @param srcPath 图片路径
     * @param customDir 存储目录
     * @return
     */
    public String scaleImageTo(String srcPath, String customDir) {
        // Defaults: a generated file name, thumbnail bounds of 100x100 and thumbnail quality 50.
        return scaleImageTo(srcPath, customDir, "", new int[]{-1, -1}, new int[]{100, 100}, 100, 50,"", Bitmap.CompressFormat.WEBP);
    }

    /**
     * Same as above, but with assignmentID appended to the generated name, giving
     * <millis>_<uuid>_<assignmentID>.
     */
    public String scaleImageTo(String srcPath, String customDir, String assignmentID) {
        return scaleImageTo(srcPath, customDir, "", new int[]{-1, -1}, new int[]{100, 100}, 100, 50,assignmentID, Bitmap.CompressFormat.WEBP);
    }

    public String scaleImageTo(String srcPath, String customDir, String fileName, int[] srcSize, int[] targetSize, int targetWith, int quality, Bitmap.CompressFormat compressFormat) {
        return scaleImageTo(srcPath, customDir, fileName, srcSize, targetSize, targetWith, quality, "",compressFormat);
    }

    public String scaleStitchImageTo(String srcPath, String customDir, String fileName, int[] srcSize, int[] targetSize, int targetWith, int quality, Bitmap.CompressFormat compressFormat) {
        return scaleStitchImageTo(srcPath, customDir, fileName, srcSize, targetSize, targetWith, quality, "",compressFormat);
    }
    /**
     * Same flow as the full scaleImageTo, except that the copy and its thumbnail go into a
     * stitchImages subfolder of the target folder. Compressor still writes into the target folder,
     * and the result is then renamed into stitchImages.
     */
    public String scaleStitchImageTo(String srcPath, String customDir, String fileName, int[] srcSize, int[] targetSize, int targetWith, int quality, String assignmentID, Bitmap.CompressFormat compressFormat) {
        String realPath = srcPath;
        if (srcPath.startsWith("content://")) {
            Uri uriPath = Uri.parse(srcPath);
            realPath = getRealFilePath(uriPath);
        }
        // For example, source /sdcard/DCIM/a.jpg with customDir "photos" gives the key
        // "/sdcard/DCIM/a.jpg-photos"; a recorded copy is reused only while its file still exists.
        String cacheKey = realPath + "-" + customDir;
        String imagePath = findCacheImagePath(cacheKey);
        if (StringUtils.isNotEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                return imagePath;
            }
        }
        if (StringUtils.isEmpty(fileName)) {
            // Without a given name, a millisecond timestamp plus a random UUID keeps each copy
            // distinct.
            fileName = System.currentTimeMillis() + "_" + UUID.randomUUID();
        }
        if (StringUtils.isNotEmpty(assignmentID)) {
            fileName += "_" + assignmentID;
        }
        boolean copySuccess = false;
        int width = targetSize[0];
        int height = targetSize[1];
        String fileThumbnailTo = fileName + ".thumbnail";
        // String.valueOf turns a null customDir into the text "null", so a null value names a
        // folder of that name instead of the base image folder.
        File dest = getImageFilesDir(String.valueOf(customDir));
        String savePicPath = dest.getAbsolutePath() + "/stitchImages";
        // The copy keeps the source extension; a source without one gives a name ending in a dot.
        File fileTo = new File(savePicPath, fileName + "." + FilenameUtils.getExtension(realPath));
        File fileDest = new File(savePicPath, fileThumbnailTo + "." + "jpg");
        try {
            Uri uriPath = Uri.parse(realPath);
            String filePath = getRealFilePath(uriPath);
            File fileFrom = new File(filePath);
            try {
                // An IOException while copying leaves copySuccess false, which leads to the null
                // return below.
                FileUtils.copyFile(fileFrom, fileTo);
                copySuccess = true;
            } catch (IOException e) {
                // 复制失败时返回null
            }
            if (copySuccess && fileTo.exists()) {
                imagePath = fileTo.getAbsolutePath();
                // The path is cached before the thumbnail is made, so a later call with the same
                // key reuses the copy even if thumbnailing failed.
                cacheImagePath(cacheKey, imagePath);
                // The thumbnail is made from the original source within targetSize, always as
                // JPEG, and ends up as <name>.thumbnail.jpg beside the copy.
                compressorImage(width, height, quality, Bitmap.CompressFormat.JPEG, fileFrom, fileDest, dest);
            } else {
                // Returns null when the copy failed. After a successful copy, later exceptions
                // return the new copy's path.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only exceptions thrown before the copy succeeded, such as a source path that could
            // not be resolved, give null here.
            if (!copySuccess) {
                imagePath = null;
            }
        }
        return imagePath;
    }

    /**
     * Resolves the source and reuses a cached copy if its file still exists; otherwise it copies
     * the source straight into the target image folder, records the copy and writes a JPEG
     * thumbnail next to it. Returns the copy's absolute path, or null when no copy could be made.
     */
    public String scaleImageTo(String srcPath, String customDir, String fileName, int[] srcSize, int[] targetSize, int targetWith, int quality, String assignmentID, Bitmap.CompressFormat compressFormat) {
        String realPath = srcPath;
        if (srcPath.startsWith("content://")) {
            Uri uriPath = Uri.parse(srcPath);
            realPath = getRealFilePath(uriPath);
        }
        String cacheKey = realPath + "-" + customDir;
        String imagePath = findCacheImagePath(cacheKey);
        if (StringUtils.isNotEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                return imagePath;
            }
        }
        if (StringUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + "_" + UUID.randomUUID();
        }
        if (StringUtils.isNotEmpty(assignmentID)) {
            fileName += "_" + assignmentID;
        }
        boolean copySuccess = false;
        int width = targetSize[0];
        int height = targetSize[1];
        String fileThumbnailTo = fileName + ".thumbnail";
        File dest = getImageFilesDir(String.valueOf(customDir));
        File fileTo = new File(dest, fileName + "." + FilenameUtils.getExtension(realPath));
        File fileDest = new File(dest, fileThumbnailTo + "." + "jpg");
        try {
            Uri uriPath = Uri.parse(realPath);
            String filePath = getRealFilePath(uriPath);
            File fileFrom = new File(filePath);
            try {
                FileUtils.copyFile(fileFrom, fileTo);
                copySuccess = true;
            } catch (IOException e) {
                // 复制失败时返回null
            }
            if (copySuccess && fileTo.exists()) {
                imagePath = fileTo.getAbsolutePath();
                cacheImagePath(cacheKey, imagePath);
                compressorImage(width, height, quality, Bitmap.CompressFormat.JPEG, fileFrom, fileDest, dest);
            } else {
                // Returns null when the copy failed. After a successful copy, later exceptions
                // return the new copy's path.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!copySuccess) {
                imagePath = null;
            }
        }
        return imagePath;
    }

    /**
     * 压缩图片，并把压缩的图片放到路径中去
     * @param inputStream
     * @param fileName
     * @return
     */
    public String copyInputStreamToFile(InputStream inputStream, String fileName) {
        // Writes the stream to a new wcs-<uuid>.jpg inside getImageFilesDir(fileName), so fileName
        // names a folder, not the file. Returns null for a null stream or a failed write, the
        // absolute path on success, and an empty string if a later step throws.
        if (inputStream == null) {
            return null;
        }
        // 生成图片唯一名称
        String realFileName = "wcs-" + UUID.randomUUID();
        String fileThumbnailTo = realFileName + ".thumbnail";
        File dest = getImageFilesDir(fileName);
        File fileTo = new File(dest, realFileName + ".jpg");
        File fileDest = new File(dest, fileThumbnailTo + ".jpg");
        boolean copySuccess = false;
        try {
            try {
                FileUtils.copyInputStreamToFile(inputStream, fileTo);
                CompressImageJob.CRequest request = new CompressImageJob.CRequest();
                request.setInputFile(fileTo.getAbsolutePath());
                // Compression of the full image is queued as a high-priority background job right
                // after the write; the 200x200 thumbnail below is made on the calling thread.
                JobManagerUtils.getInstance().getJobManager()
                        .addJobInBackground(new CompressImageJob(request, Priority.HIGH));
                copySuccess = true;
            } catch (IOException e) {
                // catch exception and continue
            }
            if (copySuccess && fileTo.exists()) {
                // Compressor writes into the image cache folder, and the result is then renamed to
                // <name>.thumbnail.jpg next to the copy.
                compressorImage(200, 200, 100, Bitmap.CompressFormat.JPEG, fileTo, fileDest, getImageCacheDir());
            } else {
                return null;
            }
            return fileTo.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 处理视频截图
     * @param file
     * @param folder
     * @param size
     * @param max
     * @return
     */
    public String processMovie(String file, String folder, int size[], int max) {
        // Copies the video into the movie folder under a random wcs- name and writes a JPEG
        // thumbnail, taken from the source file, beside the copy.
        String fileName = "wcs-" + UUID.randomUUID();
        String fileThumbnailTo = fileName + ".thumbnail";
        File dest = getMovieFilesDir(folder);
        File fileTo = new File(dest, fileName + "." + FilenameUtils.getExtension(file));
        File fileDest = new File(dest, fileThumbnailTo + ".jpg");
        boolean copied = false;
        try {
            FileUtils.copyFile(new File(file), fileTo);
            copied = true;
            // MINI_KIND asks for the smaller video thumbnail; a null result, such as for an
            // unreadable video, just skips the thumbnail file.
            Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(file, MediaStore.Video.Thumbnails.MINI_KIND);
            if (thumbnail != null) {
                FileOutputStream output = new FileOutputStream(fileDest);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, output);
                output.flush();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!copied) {
                // Callers drop a path whose file is missing, so a failed copy leaves no file there.
                FileUtils.deleteQuietly(fileTo);
            }
        }
        // Returns the target path, whether or not the thumbnail succeeded; after a failed copy no file exists there.
        return fileTo.getAbsolutePath();
    }

    /**
     * Starts a timer on the io scheduler that fires at once and then every five minutes; each call
     * subscribes a separate timer. Each tick queues a CompressImageJob for every jpg under the
     * image folder that has no .webp sibling and is not a thumbnail, and for every json file under
     * the video-snapshot folder.
     */
    public void compressImage() {
        Observable.interval(0, 5, TimeUnit.MINUTES).observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(aLong -> {
                    File imagesDir = getImageFilesDir();
                    if (imagesDir.exists() && imagesDir.isDirectory()) {
                        Iterator<File> files = FileUtils.iterateFiles(imagesDir, new String[] {"jpg"}, true);
                        while (files.hasNext()) {
                            File file = files.next();
                            String filePath = file.getAbsolutePath();
                            // For example, .../42/a.jpg is checked against .../42/a.webp; a
                            // thumbnail such as a.thumbnail.jpg ends with "thumbnail.jpg" and is
                            // skipped by the second test.
                            String webpFileName = FilenameUtils.getBaseName(filePath);
                            File webpCache = new File(file.getParent(), webpFileName + ".webp");
                            if (webpCache.exists() || filePath.endsWith("thumbnail.jpg")) {
                                continue;
                            } else {
                                CompressImageJob.CRequest request = new CompressImageJob.CRequest();
                                request.setInputFile(filePath);
                                JobManagerUtils.getInstance().getJobManager()
                                        .addJobInBackground(new CompressImageJob(request, Priority.HIGH));
                            }
                        }
                    }

                    // getImageFilesDir creates this folder when it is missing, so the exists check
                    // fails only if that creation failed.
                    File videoSnapshotDir = getImageFilesDir("video-snapshot");
                    if (videoSnapshotDir.exists() && videoSnapshotDir.isDirectory()) {
                        Iterator<File> files = FileUtils.iterateFiles(videoSnapshotDir, new String[] {"json"}, true);
                        while (files.hasNext()) {
                            File file = files.next();
                            String filePath = file.getAbsolutePath();
                            CompressImageJob.CRequest request = new CompressImageJob.CRequest();
                            request.setInputFile(filePath);
                            JobManagerUtils.getInstance().getJobManager()
                                    .addJobInBackground(new CompressImageJob(request, Priority.HIGH));
                        }
                    }
                });
    }

    /**
     * Compressor writes its output into destDir, and renaming it to dest gives the name the caller
     * expects. Returns whether dest exists afterwards, or false when Compressor produced no file.
     */
    private boolean compressorImage(int width, int height, int quality, Bitmap.CompressFormat compressFormat, File src, File dest, File destDir) {
        Context context = defaultContext;
        File file = new Compressor.Builder(context)
                .setMaxWidth(width)
                .setMaxHeight(height)
                .setQuality(quality)
                .setCompressFormat(compressFormat)
                .setDestinationDirectoryPath(destDir.getAbsolutePath())
                .build()
                .compressToFile(src);
        if (file.exists()) {
            file.renameTo(dest);
            return dest.exists();
        }
        return false;
    }


    /**
     * Resolves a Uri to a filesystem path. A null Uri gives null, and no scheme or file: gives the
     * Uri's path. content: gives the MediaStore DATA column of the first row, or null when there
     * is no row or column. Any other scheme gives null.
     */
    private String getRealFilePath(final Uri uri) {
        if (null == uri) return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = defaultContext.getContentResolver().query(uri, new String[] {MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * The JVM creates INSTANCE when this holder is first loaded, which getInstance triggers.
     */
    private static final class ImageServiceHolder {
        public static final MediaService INSTANCE = new MediaService();
    }

}
