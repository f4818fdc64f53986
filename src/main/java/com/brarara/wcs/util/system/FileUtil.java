/*
 * Builds time-stamped image and video paths in hidden folders under the public Pictures or Movies
 * directory. Falls back to the app cache directory when external storage is not mounted or the
 * folder cannot be made. Also decodes images with a sample size, writes bitmaps as PNG, sets a
 * downsampled image on a crop view, and maps a file or content Uri to a path. getOutputMediaFile,
 * getMediaDirectory and getExternalStorageMediaDirectory form the path chain that
 * getOutputMediaFileUri and saveBitmapToFile reuse.
 */
package com.brarara.wcs.util.system;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File util for image and video
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    /**
     * Create a file Uri for saving an image or video
     */
    public static Uri getOutputMediaFileUri(Context context, int outPutType) {
        // Gives a file: Uri for the path; the file itself is not created here.
        return Uri.fromFile(getOutputMediaFile(context, outPutType));
    }

    /**
     * Create a File for saving an image or video
     */
    public static File getOutputFile(Context context, int outPutType) {
        return getOutputMediaFile(context, outPutType);
    }

    /**
     * Create a File for saving an image or video
     */
    private static File getOutputMediaFile(Context context, int outPutType) {
        // Only the directory is created if it is missing; the media file is not created.
        File mediaStorageDir = getMediaDirectory(context, outPutType);

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names resolve to the second, so two calls within one second give the same path. Both
        // types use the "IMG_" prefix, and any other type leaves the result null.
        File mediaFile = null;
        switch (outPutType) {
            case MEDIA_TYPE_IMAGE:
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
                        + timeStamp + ".jpg");
                break;
            case MEDIA_TYPE_VIDEO:
                mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_"
                        + timeStamp + ".mp4");
                break;
        }

        return mediaFile;
    }

    // Decodes image and scales it to reduce memory consumption
    public static Bitmap decodeFileForPublish(String filePath, int imageSize, int defaultSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        // The sample size is the rounded-up ratio: imageSize 2500 against defaultSize 1000 gives
        // 3. A ratio of 1 or less keeps the decoder default of no subsampling.
        double scale = Math.ceil((double) imageSize / defaultSize);
        if (scale > 1) {
            options.inSampleSize = (int) scale;
        }
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.ALPHA_8;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Writes a full-quality PNG named "IMG_Crop<timestamp>.png" in the external image folder. When
     * that folder is unavailable it uses the name from getOutputMediaFile in the cache directory
     * instead. Returns null when creating or writing the file fails.
     */
    public static File saveBitmapToFile(Context context, Bitmap bitmap) {
        File mediaStorageDir = getExternalStorageMediaDirectory(FileUtil.MEDIA_TYPE_IMAGE);
        if (mediaStorageDir != null) {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_Crop"
                    + timeStamp + ".png");

            try {
                mediaFile.createNewFile();
                // try-with-resources closes the stream even when compress or flush throws.
                try (FileOutputStream out = new FileOutputStream(mediaFile)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.flush();
                }
                return mediaFile;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File mediaFile = FileUtil.getOutputMediaFile(context, FileUtil.MEDIA_TYPE_IMAGE);
            if (mediaFile != null) {
                try {
                    mediaFile.createNewFile();
                    try (FileOutputStream out = new FileOutputStream(mediaFile)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                    }
                    return mediaFile;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void setImageSrc(CropImageView mCropImageView, String path, int imgWidth,
                                   int imgHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The scale comes from a bounds-only decode, and the full decode then applies it.
        options.inSampleSize = FileUtil.getImageScale(path, imgWidth, imgHeight);
        mCropImageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    /**
     * Returns the smallest whole divisor that brings both sides within the limits, using integer
     * division. Example: 4000x3000 into 1080x1920 tries 1, 2 and 3, then stops at 4 because 1000
     * and 750 fit.
     */
    private static int getImageScale(String imagePath, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        int widthScale = options.outWidth / width;
        int heightScale = options.outHeight / height;
        int scale = 1;
        while (true) {
            if (options.outWidth / scale > width || options.outHeight / scale > height)
                scale++;
            else
                break;
        }

        return scale;
    }


    /**
     * file: Uris are resolved from their text; any other Uri is looked up in the MediaStore DATA
     * column.
     */
    public static String getFilePathFromContentUri(Uri selectedUri,
                                            ContentResolver contentResolver) {
        String filePath;

        if (selectedUri.toString().startsWith("file:")) {
            Uri uriFromPath = Uri.parse(selectedUri.toString());
            // Drops the first six characters, which are "file:/", and percent-decodes the rest.
            filePath = Uri.decode(uriFromPath.toString().substring(6,
                    uriFromPath.toString().length()));
        } else {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = contentResolver.query(selectedUri, filePathColumn, null,
                    null, null);
            if (cursor != null) {
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // An empty cursor or a missing column gives "", the same as a null cursor.
                    filePath = cursor.moveToFirst() && columnIndex >= 0
                            ? cursor.getString(columnIndex) : "";
                } finally {
                    cursor.close();
                }
            } else {
                filePath = "";
            }

        }

        return filePath;
    }
    /**
     * Falls back to the app cache directory when the external folder is unavailable.
     */
    public static File getMediaDirectory(Context context, int outPutType) {
        File mediaStorageDir = getExternalStorageMediaDirectory(outPutType);
        if (mediaStorageDir != null) {
            return mediaStorageDir;
        } else {
            return context.getCacheDir();
        }
    }

    public static File getExternalStorageMediaDirectory(int outPutType) {
        // Only use external storage when it is mounted
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File mediaStorageDir = null;
            switch (outPutType) {
                case MEDIA_TYPE_IMAGE:
                    // The leading dot makes this a hidden folder inside the public Pictures
                    // directory.
                    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ".WcsImage");
                    break;
                case MEDIA_TYPE_VIDEO:
                    mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), ".WcsVideo");
                    break;
            }

            // Returns null when the folder is missing and mkdirs fails, which sends callers to
            // their fallbacks.
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null;
                }
            }
            return mediaStorageDir;

        } else {
            return null;
        }
    }

    public static String getSdPath() {
        // Returns null when external storage is not mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();//获取跟目录
        }
        return null;
    }
}
