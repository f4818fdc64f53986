package net.sourceforge.ralsario;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.brarara.core.LabaActivity;
import com.brarara.service.service.MediaService;
import com.brarara.service.utils.JsonUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.phrase.Phrase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.ralsario.gallery.MulcolStichPhotoActivity;
import net.sourceforge.ralsario.gallery.StitchPhotoActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * The in-app camera on the back camera (android.hardware.Camera), opened by CameraController.
 *
 * <p>Extras in: "takePhotoParams" ({@link TakePhotoParams}), "model" (0 plain photo, 1 advanced
 * stitch, 2 simple stitch) and, when continuing a stitch, "stitchPaths" and "orders" of the photos
 * taken before. Photos are saved as JPEG in the assignment's image folder (its "stitchImages"
 * subfolder when stitching) with a thumbnail beside them; videos go to its movie folder.
 *
 * <p>Result: RESULT_OK with "urls", the saved paths in shooting order, plus "order" for a stitch,
 * one stitch position per url ("3" for the third photo of a simple stitch, "column-row" such as
 * "2-1" in the advanced mode). Leaving before anything was saved gives RESULT_CANCELED.
 */
public class MainActivity extends LabaActivity implements SurfaceHolder.Callback {

    private static final int REQUEST_STITCH_PHOTOS = 1;

    /**
     * Capture options from CameraController. Flags are 0 or 1; sizes of -1 and counts of 0 mean
     * not given.
     */
    public static class TakePhotoParams implements Serializable {

        private int quality;
        private String savePath;
        private int targetWidth;
        private int targetHeight;
        private int thumbWidth;
        private int thumbHeight;
        private int thumbnailQuality;
        private int maxNum;
        private int videoFPS;
        private int useSingleShot;
        private int protune;
        private int saveToPhotoAlbum;
        private int isSaveBlurPhoto;
        /** Longest video in seconds. */
        private int duration;
        private int video;
        private float centerCropRatio;
        private double blurThreshold;
        private int blurDetect;
        private int stitch;
        private double verticalOverlap;
        private double horizontalOverlap;
        private int roi;

        public int getQuality() {
            return quality;
        }

        public void setQuality(int quality) {
            this.quality = quality;
        }

        public String getSavePath() {
            return savePath;
        }

        public void setSavePath(String savePath) {
            this.savePath = savePath;
        }

        public int getTargetWidth() {
            return targetWidth;
        }

        public void setTargetWidth(int targetWidth) {
            this.targetWidth = targetWidth;
        }

        public int getTargetHeight() {
            return targetHeight;
        }

        public void setTargetHeight(int targetHeight) {
            this.targetHeight = targetHeight;
        }

        public int getThumbWidth() {
            return thumbWidth;
        }

        public void setThumbWidth(int thumbWidth) {
            this.thumbWidth = thumbWidth;
        }

        public int getThumbHeight() {
            return thumbHeight;
        }

        public void setThumbHeight(int thumbHeight) {
            this.thumbHeight = thumbHeight;
        }

        public int getThumbnailQuality() {
            return thumbnailQuality;
        }

        public void setThumbnailQuality(int thumbnailQuality) {
            this.thumbnailQuality = thumbnailQuality;
        }

        public int getMaxNum() {
            return maxNum;
        }

        public void setMaxNum(int maxNum) {
            this.maxNum = maxNum;
        }

        public int getVideoFPS() {
            return videoFPS;
        }

        public void setVideoFPS(int videoFPS) {
            this.videoFPS = videoFPS;
        }

        public int getUseSingleShot() {
            return useSingleShot;
        }

        public void setUseSingleShot(int useSingleShot) {
            this.useSingleShot = useSingleShot;
        }

        public void setProtune(int protune) {
            this.protune = protune;
        }

        public int getSaveToPhotoAlbum() {
            return saveToPhotoAlbum;
        }

        public void setSaveToPhotoAlbum(int saveToPhotoAlbum) {
            this.saveToPhotoAlbum = saveToPhotoAlbum;
        }

        public int getIsSaveBlurPhoto() {
            return isSaveBlurPhoto;
        }

        public void setIsSaveBlurPhoto(int isSaveBlurPhoto) {
            this.isSaveBlurPhoto = isSaveBlurPhoto;
        }

        public int getDuration() {
            return duration;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public int getVideo() {
            return video;
        }

        public void setVideo(int video) {
            this.video = video;
        }

        public void setCenterCropRatio(float centerCropRatio) {
            this.centerCropRatio = centerCropRatio;
        }

        /**
         * A photo whose blur degree (see blurDegree) is below this is blurred.
         */
        public double getBlurThreshold() {
            return blurThreshold;
        }

        public void setBlurThreshold(double blurThreshold) {
            this.blurThreshold = blurThreshold;
        }

        public int getBlurDetect() {
            return blurDetect;
        }

        public void setBlurDetect(int blurDetect) {
            this.blurDetect = blurDetect;
        }

        public int getStitch() {
            return stitch;
        }

        public void setStitch(int stitch) {
            this.stitch = stitch;
        }

        public void setVerticalOverlap(double verticalOverlap) {
            this.verticalOverlap = verticalOverlap;
        }

        public void setHorizontalOverlap(double horizontalOverlap) {
            this.horizontalOverlap = horizontalOverlap;
        }

        public void setRoi(int roi) {
            this.roi = roi;
        }
    }

    private TakePhotoParams params;
    private boolean isVideo;
    private boolean isStitch;
    private int model;

    /** Saved paths of this session, and for a stitch their positions at the same index. */
    private ArrayList<String> urls = new ArrayList<>();
    private ArrayList<String> orders = new ArrayList<>();
    /** Simple stitch: number of the next photo. */
    private int nextNumber = 1;
    /** Advanced stitch: column of the next photo, and how many photos that column has. */
    private int column = 1;
    private int row = 0;

    private Camera camera;
    private int cameraId = -1;
    private int orientation;
    private SurfaceHolder holder;
    private boolean surfaceReady;
    private boolean takingPicture;
    private MediaRecorder recorder;
    private File videoFile;

    private ImageView thumbnailImageView;
    private Button shutterButton;
    private Button doneButton;
    private Button nextColumnButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ralsario_camera);

        Intent intent = getIntent();
        params = (TakePhotoParams) intent.getSerializableExtra("takePhotoParams");
        model = intent.getIntExtra("model", 0);
        isVideo = params.getVideo() == 1;
        isStitch = params.getStitch() == 1;

        // A stitch that already has photos goes on after the last of them.
        ArrayList<String> earlierOrders = intent.getStringArrayListExtra("orders");
        if (isStitch && earlierOrders != null && !earlierOrders.isEmpty()) {
            nextNumber = earlierOrders.size() + 1;
            if (model == 1) {
                String[] last = earlierOrders.get(earlierOrders.size() - 1).split("-");
                column = Integer.parseInt(last[0]);
                row = Integer.parseInt(last[1]);
            }
        }

        SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
        holder = preview.getHolder();
        holder.addCallback(this);

        thumbnailImageView = (ImageView) findViewById(R.id.camera_thumbnail);
        shutterButton = (Button) findViewById(R.id.camera_shutter);
        doneButton = (Button) findViewById(R.id.camera_done);
        nextColumnButton = (Button) findViewById(R.id.camera_next_column);

        shutterButton.setText(isVideo ? R.string.mundo_video : R.string.mundo_photo);
        shutterButton.setOnClickListener(view -> {
            if (isVideo) {
                if (recorder == null) {
                    startRecording();
                } else {
                    stopRecording();
                }
            } else {
                takePicture();
            }
        });

        // Video and single shot return as soon as something is saved, so only continuous photos
        // need a done button.
        doneButton.setVisibility(isVideo || params.getUseSingleShot() == 1 ? View.GONE : View.VISIBLE);
        doneButton.setOnClickListener(view -> finishWithResult());

        nextColumnButton.setVisibility(isStitch && model == 1 ? View.VISIBLE : View.GONE);
        nextColumnButton.setOnClickListener(view -> {
            if (row > 0) {
                column++;
                row = 0;
            }
        });

        thumbnailImageView.setOnClickListener(view -> openStitchPhotos());
        updateViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    protected void onPause() {
        if (recorder != null) {
            stopRecording();
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            takingPicture = false;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    /**
     * Opens the first back camera and sets it up for the params. Without one, or when it cannot be
     * opened (no permission, used by another app), the screen closes cancelled.
     */
    private void openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        if (cameraId != -1) {
            try {
                camera = Camera.open(cameraId);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        if (camera == null) {
            Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // The preview and the saved pictures are turned to match the screen.
        int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
        orientation = (info.orientation - degrees + 360) % 360;
        camera.setDisplayOrientation(orientation);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = choosePictureSize(parameters.getSupportedPictureSizes());
        parameters.setPictureSize(size.width, size.height);
        // 0 means the caller gave no quality, which keeps the camera's own.
        if (params.getQuality() > 0) {
            parameters.setJpegQuality(params.getQuality());
        }
        parameters.setRotation(orientation);
        String focusMode = isVideo ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
        if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        camera.setParameters(parameters);
        startPreview();
    }

    /**
     * The smallest picture size covering the target size (long side against long side), the
     * largest when none does or no target is given.
     */
    private Camera.Size choosePictureSize(List<Camera.Size> sizes) {
        int targetLong = Math.max(params.getTargetWidth(), params.getTargetHeight());
        int targetShort = Math.min(params.getTargetWidth(), params.getTargetHeight());
        Camera.Size largest = sizes.get(0);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width * size.height > largest.width * largest.height) {
                largest = size;
            }
            if (targetLong > 0 && Math.max(size.width, size.height) >= targetLong
                    && Math.min(size.width, size.height) >= targetShort
                    && (best == null || size.width * size.height < best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : largest;
    }

    private void startPreview() {
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        if (camera == null || takingPicture) {
            return;
        }
        takingPicture = true;
        camera.takePicture(null, null, (data, cam) -> {
            takingPicture = false;
            // The preview stops while a picture is taken.
            cam.startPreview();
            onPictureTaken(data);
        });
    }

    private void onPictureTaken(byte[] data) {
        String path = savePicture(data);
        if (path == null) {
            return;
        }

        if (params.getBlurDetect() == 1) {
            double blurDegree = blurDegree(path);
            if (blurDegree >= 0 && blurDegree < params.getBlurThreshold()) {
                Toast.makeText(this, R.string.picture_blur_hint, Toast.LENGTH_SHORT).show();
                if (params.getIsSaveBlurPhoto() == 1) {
                    saveBlurDegree(path, blurDegree);
                } else {
                    new File(path).delete();
                    new File(FilenameUtils.removeExtension(path) + ".thumbnail.jpg").delete();
                    return;
                }
            }
        }

        if (params.getSaveToPhotoAlbum() == 1) {
            try {
                MediaStore.Images.Media.insertImage(getContentResolver(), path, new File(path).getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        urls.add(path);
        if (isStitch) {
            if (model == 1) {
                row++;
                orders.add(column + "-" + row);
            } else {
                orders.add(String.valueOf(nextNumber++));
            }
        }
        updateViews();

        if (params.getUseSingleShot() == 1 || (params.getMaxNum() > 0 && urls.size() >= params.getMaxNum())) {
            finishWithResult();
        }
    }

    /**
     * Writes the JPEG to the temporary image folder (which CameraController clears), then has
     * MediaService copy it into the assignment's folder with a thumbnail of thumbWidth x thumbHeight
     * at thumbnailQuality. Returns the saved path, or null when it could not be saved.
     */
    private String savePicture(byte[] data) {
        File tempFile = new File(MediaService.getInstance().getImageCacheDir("tmp"), System.currentTimeMillis() + ".jpg");
        try {
            FileUtils.writeByteArrayToFile(tempFile, data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        int[] targetSize = new int[]{params.getTargetWidth(), params.getTargetHeight()};
        int[] thumbSize = new int[]{params.getThumbWidth(), params.getThumbHeight()};
        if (isStitch) {
            return MediaService.getInstance().scaleStitchImageTo(tempFile.getPath(), params.getSavePath(), "", targetSize, thumbSize,
                    params.getQuality(), params.getThumbnailQuality(), Bitmap.CompressFormat.JPEG);
        }
        return MediaService.getInstance().scaleImageTo(tempFile.getPath(), params.getSavePath(), "", targetSize, thumbSize,
                params.getQuality(), params.getThumbnailQuality(), Bitmap.CompressFormat.JPEG);
    }

    /**
     * Variance of the Laplacian of the photo's grey levels, measured on a copy at most about 500 px
     * on its long side: sharp photos give high values, blurred ones low values. Returns -1 when the
     * file cannot be decoded.
     */
    private double blurDegree(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= 500) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return -1;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        bitmap.recycle();

        int[] grey = new int[pixels.length];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            grey[i] = (299 * ((pixel >> 16) & 0xff) + 587 * ((pixel >> 8) & 0xff) + 114 * (pixel & 0xff)) / 1000;
        }
        double sum = 0;
        double sumOfSquares = 0;
        int count = 0;
        for (int y = 1; y < height - 1; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                int laplacian = grey[i - 1] + grey[i + 1] + grey[i - width] + grey[i + width] - 4 * grey[i];
                sum += laplacian;
                sumOfSquares += (double) laplacian * laplacian;
                count++;
            }
        }
        double mean = sum / count;
        return sumOfSquares / count - mean * mean;
    }

    /**
     * Adds {"imagePath", "blurDegree"} to the assignment's isSaveBlurPhoto.json, which the gallery
     * reads to keep blurred photos from being picked.
     */
    private void saveBlurDegree(String path, double blurDegree) {
        File blurDescFile = MediaService.getInstance().getIsSaveBlurPhotoDir(params.getSavePath(), "isSaveBlurPhoto.json");
        JsonArray blurPhotos = JsonUtils.parseToJsonArray(OfflineUtil.readJson(blurDescFile.getAbsolutePath()));
        if (blurPhotos == null) {
            blurPhotos = new JsonArray();
        }
        JsonObject blurPhoto = new JsonObject();
        blurPhoto.addProperty("imagePath", path);
        blurPhoto.addProperty("blurDegree", blurDegree);
        blurPhotos.add(blurPhoto);
        try {
            FileUtils.writeStringToFile(blurDescFile, blurPhotos.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records from the back camera at its high-quality profile, stopping by itself after duration
     * seconds when that is given.
     */
    private void startRecording() {
        if (camera == null) {
            return;
        }
        videoFile = new File(MediaService.getInstance().getImageCacheDir("tmp"), System.currentTimeMillis() + ".mp4");
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
        if (params.getVideoFPS() > 0) {
            recorder.setVideoFrameRate(params.getVideoFPS());
        }
        if (params.getDuration() > 0) {
            recorder.setMaxDuration(params.getDuration() * 1000);
        }
        recorder.setOrientationHint(orientation);
        recorder.setOutputFile(videoFile.getPath());
        recorder.setPreviewDisplay(holder.getSurface());
        recorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                stopRecording();
            }
        });
        try {
            recorder.prepare();
            recorder.start();
            shutterButton.setText(R.string.ralsario_camera_stop);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(this, R.string.msg_camera_framework_bug, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Saves the video into the assignment's movie folder with a thumbnail and returns it. A stop
     * right after the start has no video, and recording can start again.
     */
    private void stopRecording() {
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            recorded = false;
        }
        releaseRecorder();
        shutterButton.setText(R.string.mundo_video);
        if (recorded) {
            String saved = MediaService.getInstance().processMovie(videoFile.getPath(), params.getSavePath(),
                    new int[]{params.getThumbWidth(), params.getThumbHeight()}, params.getThumbnailQuality());
            urls.add(saved);
            if (new File(saved).exists()) {
                videoFile.delete();
            }
            finishWithResult();
        }
    }

    private void releaseRecorder() {
        recorder.reset();
        recorder.release();
        recorder = null;
        camera.lock();
    }

    /**
     * Shows the stitch photos of this session on the stitch screen of the mode, where they can be
     * removed; the photos and positions left there come back in onActivityResult.
     */
    private void openStitchPhotos() {
        if (!isStitch || urls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, model == 1 ? MulcolStichPhotoActivity.class : StitchPhotoActivity.class);
        intent.putExtra("urls", urls);
        intent.putExtra("puzzleOrder", orders);
        startActivityForResult(intent, REQUEST_STITCH_PHOTOS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_STITCH_PHOTOS && resultCode == RESULT_OK && data != null) {
            urls = data.getStringArrayListExtra("urls");
            orders = data.getStringArrayListExtra("puzzleOrder");
            // The next photo goes on after the last one left, or after those taken before.
            List<String> known = orders.isEmpty() ? getIntent().getStringArrayListExtra("orders") : orders;
            nextNumber = 1;
            column = 1;
            row = 0;
            if (known != null && !known.isEmpty()) {
                String last = known.get(known.size() - 1);
                if (model == 1) {
                    String[] parts = last.split("-");
                    column = Integer.parseInt(parts[0]);
                    row = Integer.parseInt(parts[1]);
                } else {
                    nextNumber = Integer.parseInt(last) + 1;
                }
            }
            updateViews();
        }
    }

    private void updateViews() {
        doneButton.setText(Phrase.from(this, R.string.button_ok_with_photo_count).put("count", urls.size()).format());
        if (urls.isEmpty()) {
            thumbnailImageView.setImageDrawable(null);
        } else {
            ImageLoader.getInstance().displayImage("file://" + urls.get(urls.size() - 1), thumbnailImageView);
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putStringArrayListExtra("urls", urls);
        if (isStitch) {
            data.putStringArrayListExtra("order", orders);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Leaving keeps what was saved: it is returned like done, and with nothing saved the camera
     * is cancelled.
     */
    @Override
    public void onBackPressed() {
        if (urls.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            finishWithResult();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
