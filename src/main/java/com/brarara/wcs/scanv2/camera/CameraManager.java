package com.brarara.wcs.scanv2.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.brarara.wcs.scanv2.CaptureActivity;

import java.io.IOException;
import java.util.List;

/**
 * Wraps the back camera for the scanners. The screens are portrait, so the preview is shown turned 90° and its size
 * is the supported one closest to the screen turned on its side. Preview frames are handed out one at a time, to the
 * handler that asked for the next one; stopScan holds them back until startScan.
 */
public final class CameraManager {

    private final Context context;
    private final FramePreviewCallback previewCallback;
    private Camera camera;
    private Point previewResolution;
    private Rect framingRectInPreview;
    private boolean previewing;
    private boolean scanning = true;

    public CameraManager(Context context) {
        this.context = context;
        previewCallback = new FramePreviewCallback();
    }

    /**
     * Opens the back camera (once) and shows its preview on the holder's surface.
     *
     * @throws IOException when the device has no back camera or the surface can't take the preview
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No back camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        theCamera.setDisplayOrientation(90);

        Camera.Parameters parameters = theCamera.getParameters();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // The sensor is landscape: its width runs along the screen's height.
        Camera.Size bestSize = findBestPreviewSize(parameters, displayMetrics.heightPixels, displayMetrics.widthPixels);
        parameters.setPreviewSize(bestSize.width, bestSize.height);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);

        Camera.Size previewSize = theCamera.getParameters().getPreviewSize();
        previewResolution = new Point(previewSize.width, previewSize.height);
    }

    private static Camera.Size findBestPreviewSize(Camera.Parameters parameters, int width, int height) {
        Camera.Size bestSize = parameters.getPreviewSize();
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            int diff = Math.abs(size.width - width) + Math.abs(size.height - height);
            if (diff < bestDiff) {
                bestDiff = diff;
                bestSize = size;
            }
        }
        return bestSize;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // The next camera may have another preview size.
            framingRectInPreview = null;
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewCallback.setHandler(null, 0);
            previewing = false;
        }
    }

    /**
     * The next preview frame goes to the handler as a message: what = message, arg1 = width, arg2 = height,
     * obj = the NV21 bytes. Ignored while scanning is stopped.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing && scanning) {
            previewCallback.setHandler(handler, message);
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Holds frames back from the decoder (a frame already asked for is dropped) until startScan.
     */
    public synchronized void stopScan() {
        scanning = false;
        previewCallback.setHandler(null, 0);
    }

    public synchronized void startScan() {
        scanning = true;
    }

    public synchronized boolean isScanning() {
        return scanning;
    }

    /**
     * The scan activity's framing rect (screen pixels) in the coordinates of a preview frame turned to portrait.
     * Kept until set again; setFramingRectInPreview(null) makes the next call work it out from the activity anew.
     */
    public synchronized Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect framingRect = ((CaptureActivity) context).getFramingRect();
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Turned to portrait, a frame is previewResolution.y wide and previewResolution.x high.
            Rect rect = new Rect(framingRect);
            rect.left = rect.left * previewResolution.y / displayMetrics.widthPixels;
            rect.right = rect.right * previewResolution.y / displayMetrics.widthPixels;
            rect.top = rect.top * previewResolution.x / displayMetrics.heightPixels;
            rect.bottom = rect.bottom * previewResolution.x / displayMetrics.heightPixels;
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }

    public synchronized void setFramingRectInPreview(Rect framingRectInPreview) {
        this.framingRectInPreview = framingRectInPreview;
    }

    /**
     * The part of a portrait-turned frame's luminance inside the framing rect.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    /**
     * Takes a picture at the camera's picture size. Taking it stops the preview, which starts again before the
     * callback runs, so scanning can go on afterwards.
     */
    public synchronized void takePictureNow(final PictureCallback callback) {
        final Camera.Size pictureSize = camera.getParameters().getPictureSize();
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera theCamera) {
                theCamera.startPreview();
                callback.onPictureTaken(data, pictureSize.width, pictureSize.height);
            }
        });
    }

    public synchronized void setTorch(boolean newSetting) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            String flashMode = newSetting ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                camera.setParameters(parameters);
            }
        }
    }

    public synchronized void zoomIn() {
        zoomBy(1);
    }

    public synchronized void zoomOut() {
        zoomBy(-1);
    }

    private void zoomBy(int step) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.isZoomSupported()) {
                int zoom = Math.max(0, Math.min(parameters.getMaxZoom(), parameters.getZoom() + step));
                parameters.setZoom(zoom);
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Sends one frame to the handler that asked for it, then forgets the handler.
     */
    private final class FramePreviewCallback implements Camera.PreviewCallback {

        private Handler previewHandler;
        private int previewMessage;

        void setHandler(Handler previewHandler, int previewMessage) {
            this.previewHandler = previewHandler;
            this.previewMessage = previewMessage;
        }

        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler thePreviewHandler;
            int thePreviewMessage;
            Point resolution;
            synchronized (CameraManager.this) {
                thePreviewHandler = previewHandler;
                thePreviewMessage = previewMessage;
                resolution = previewResolution;
                previewHandler = null;
            }
            if (thePreviewHandler != null && resolution != null) {
                thePreviewHandler.obtainMessage(thePreviewMessage, resolution.x, resolution.y, data).sendToTarget();
            }
        }
    }
}
