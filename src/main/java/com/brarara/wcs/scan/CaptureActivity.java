package com.brarara.wcs.scan;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.brarara.wcs.scanv2.FinishListener;
import com.brarara.wcs.scanv2.camera.CameraManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Scanner v1: shows the back camera's preview and decodes its frames with ZXing, one frame at a time on a decode
 * thread, until a code is found; the subclass then gets it in resultHandle and either finishes or calls
 * restartPreviewAfterDelay to scan on.
 */
public abstract class CaptureActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "CaptureActivity";
    private static final String THUMBNAIL_DATA = "thumbnail_data";
    private static final String THUMBNAIL_SCALE = "thumbnail_scale";
    private static final int RC_CAMERA = 123;
    /**
     * The screen is portrait: the preview is shown, and its frames decoded, turned by this many degrees.
     */
    private static final int CAMERA_ROTATION = 90;

    /**
     * 1 when the code handed to resultHandle is 2D (QR, Data Matrix, Aztec, MaxiCode), 0 for a barcode.
     */
    protected int codeType;

    private boolean hasSurface;
    private CameraManager cameraManager;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == R.id.decode_succeeded) {
                Result rawResult = (Result) message.obj;
                codeType = is2DCode(rawResult.getBarcodeFormat()) ? 1 : 0;
                Bundle bundle = message.getData();
                resultHandle(rawResult, bundle.getByteArray(THUMBNAIL_DATA), bundle.getInt(THUMBNAIL_SCALE),
                        CAMERA_ROTATION, true);
            } else if (message.what == R.id.decode_failed || message.what == R.id.restart_preview) {
                cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capture);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Once answered, the onResume that follows opens the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraManager = new CameraManager(this);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // Paused but not stopped: the surface still exists and surfaceCreated() won't come.
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        cameraManager.stopPreview();
        if (decodeThread != null) {
            decodeThread.quit();
            try {
                decodeThread.join(500L);
            } catch (InterruptedException e) {
                // continue
            }
            decodeThread = null;
        }
        // No result or restart reaches a paused screen.
        handler.removeCallbacksAndMessages(null);
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            decodeThread = new HandlerThread("decode");
            decodeThread.start();
            decodeHandler = new Handler(decodeThread.getLooper()) {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == R.id.decode) {
                        decode((byte[]) message.obj, message.arg1, message.arg2);
                    }
                }
            };
            cameraManager.startPreview();
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    /**
     * Runs on the decode thread.
     *
     * @param data   the NV21 frame as the camera gave it (landscape)
     * @param width  its width
     * @param height its height
     */
    private void decode(byte[] data, int width, int height) {
        // Turn the luminance plane 90° clockwise, as the preview is shown, so a barcode held level on the screen is
        // read across.
        byte[] rotatedData = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotatedData, height, width, 0, 0,
                height, width, false);
        Result rawResult = null;
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            multiFormatReader.reset();
        }

        if (rawResult != null) {
            // A half-size grey JPEG of the decoded frame goes along with the result.
            int thumbnailWidth = source.getThumbnailWidth();
            Bitmap thumbnail = Bitmap.createBitmap(source.renderThumbnail(), 0, thumbnailWidth, thumbnailWidth,
                    source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, out);
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            bundle.putByteArray(THUMBNAIL_DATA, out.toByteArray());
            bundle.putInt(THUMBNAIL_SCALE, source.getWidth() / thumbnailWidth);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * Scans on after delayMS, e.g. when the code found isn't the one wanted.
     */
    public void restartPreviewAfterDelay(long delayMS) {
        handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
    }

    /**
     * A result carries text to work with.
     */
    protected boolean validate(Result rawResult) {
        return rawResult != null && !TextUtils.isEmpty(rawResult.getText());
    }

    private boolean is2DCode(BarcodeFormat format) {
        return format == BarcodeFormat.AZTEC || format == BarcodeFormat.DATA_MATRIX
                || format == BarcodeFormat.MAXICODE || format == BarcodeFormat.QR_CODE;
    }

    /**
     * A code was found. Scanning stays stopped until restartPreviewAfterDelay.
     *
     * @param rawResult      the decoded code
     * @param rawBytes       a half-size grey JPEG of the frame it was read from
     * @param scaleFactor    how many frame pixels one thumbnail pixel stands for (2)
     * @param cameraRotation how far the frame was turned for the portrait screen, in degrees
     * @param fromLiveScan   true: read from the camera preview
     */
    protected abstract void resultHandle(Result rawResult, byte[] rawBytes, int scaleFactor, int cameraRotation,
                                         boolean fromLiveScan);
}
