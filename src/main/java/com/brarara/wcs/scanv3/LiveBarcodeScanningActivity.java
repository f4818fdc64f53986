/*
 * Runs one camera scan and hands its result back to the caller through setResult. onResume builds
 * a fresh CameraManager, frame thread and BarcodeProcessor; once camera permission is granted and
 * the preview surface exists, initCamera opens the camera and asks for a single preview frame. The
 * frame thread turns that frame into a portrait bitmap and gives it to the processor. A failed
 * read asks for the next frame, so only one frame is in flight at a time, and the first successful
 * read ends the activity. onPause tears everything down in an order that stops frames before the
 * camera is released.
 */
package com.brarara.wcs.scanv3;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.brarara.service.service.MediaService;
import com.brarara.wcs.scan.R;
import com.brarara.wcs.scanv2.FinishListener;
import com.brarara.wcs.scanv2.camera.CameraManager;
import com.brarara.wcs.scanv3.camera.ImageProcessorBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Single scan for the JS bridge (CodeController when not continuous): shows the camera preview, turns one preview
 * frame at a time into a bitmap for the barcode processor, and returns the first code of the kind asked for
 * ("scanType": 0 barcodes, 1 2D codes, 2 both) under "scanQrCodeResult", with "codeType" (1 for 2D, 0 for a
 * barcode), "barcodeType" (the ZXing format name, e.g. EAN_13) and, when "needImage" is set, "imagePath": the frame,
 * saved under "scanSavePath".
 */
public class LiveBarcodeScanningActivity extends Activity implements SurfaceHolder.Callback {

    private static final String TAG = "LiveBarcodeScanning";
    private static final int BAR_CODE = 0;
    private static final int QR_CODE = 1;
    private static final int TYPE_ALL = 2;
    private static final int RC_CAMERA = 123;
    /**
     * Used twice: as the decode hint for 2D-only scans (its complement for barcode-only scans),
     * and to set codeType in returnResult.
     */
    private static final Set<BarcodeFormat> FORMATS_2D = EnumSet.of(BarcodeFormat.AZTEC, BarcodeFormat.DATA_MATRIX,
            BarcodeFormat.MAXICODE, BarcodeFormat.QR_CODE);

    private int scanType;
    private boolean needImage;
    private String savePath;
    private boolean hasSurface;
    private CameraManager cameraManager;
    private HandlerThread frameThread;
    private Handler frameHandler;
    private BarcodeProcessor barcodeProcessor;
    /**
     * The frame being decoded; one at a time, so it is the one a result comes from.
     */
    private Bitmap frameBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.capture);
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Any value other than BAR_CODE or QR_CODE, including this default, leaves the reader with
        // no format hint, so every format ZXing supports is tried.
        scanType = getIntent().getIntExtra("scanType", TYPE_ALL);
        needImage = getIntent().getBooleanExtra("needImage", false);
        savePath = getIntent().getStringExtra("scanSavePath");
        // Once answered, the onResume that follows opens the camera.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new camera manager, processor and thread are built on every resume, because onPause
        // quits the thread, stops the processor and closes the camera.
        cameraManager = new CameraManager(this);
        barcodeProcessor = new BarcodeProcessor(scanType);
        frameThread = new HandlerThread("frames");
        frameThread.start();
        // Runs on the frame thread, so the NV21-to-bitmap conversion and the decode stay off the
        // main thread. frameBitmap is written here and read later on the main thread by
        // returnResult. Because only one frame is requested at a time, it still holds the frame
        // that produced the result.
        frameHandler = new Handler(frameThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    frameBitmap = toBitmap((byte[]) message.obj, message.arg1, message.arg2);
                    barcodeProcessor.process(frameBitmap);
                }
            }
        };

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The surface outlives a pause. If it already exists the camera opens now; otherwise
        // surfaceCreated opens it once the surface is ready.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        // Stopping the preview first also clears the pending frame request, so no new frame
        // reaches the thread while it is quitting.
        cameraManager.stopPreview();
        frameThread.quit();
        try {
            // Waits at most half a second for a conversion or decode already running, then moves
            // on.
            frameThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops a detection result that comes back after this.
        barcodeProcessor.stop();
        // Released last, after nothing is left that could ask the camera for another frame.
        cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The flag stops a second surfaceCreated from opening the camera twice.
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
        // Cleared so the next onResume registers the callback and waits for a new surface.
        hasSurface = false;
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Returns without opening when permission has not been granted yet, or when the camera is
        // already open, so a second call on the same manager does nothing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            cameraManager.startPreview();
            // Only this first frame is requested here; every later frame is requested by
            // BarcodeProcessor.onFailure.
            cameraManager.requestPreviewFrame(frameHandler, R.id.decode);
        } catch (IOException ioe) {
            Log.w(TAG, ioe);
            displayFrameworkBugMessageAndExit();
        } catch (RuntimeException e) {
            Log.w(TAG, "Unexpected error initializing camera", e);
            displayFrameworkBugMessageAndExit();
        }
    }

    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.msg_camera_framework_bug));
        // Both the OK button and cancelling the dialog are handed to FinishListener with this
        // activity.
        builder.setPositiveButton(R.string.button_ok, new FinishListener(this));
        builder.setOnCancelListener(new FinishListener(this));
        builder.show();
    }

    /**
     * The NV21 frame in colour, turned 90° clockwise as the preview is shown: height wide and width high.
     */
    private static Bitmap toBitmap(byte[] data, int width, int height) {
        int frameSize = width * height;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            // One V,U pair serves two pixels of two rows.
            int uvp = frameSize + (j >> 1) * width;
            int u = 0;
            int v = 0;
            for (int i = 0; i < width; i++) {
                int y = (0xff & data[j * width + i]) - 16;
                if (y < 0) {
                    y = 0;
                }
                // V and U are read only on even columns and reused on the following odd column.
                if ((i & 1) == 0) {
                    v = (0xff & data[uvp++]) - 128;
                    u = (0xff & data[uvp++]) - 128;
                }
                int y1192 = 1192 * y;
                // The products carry 10 fractional bits and are clamped to 18 bits (0..262143).
                // The shifts below then move bits 10–17 of each value into the red, green and blue
                // bytes.
                int r = Math.max(0, Math.min(262143, y1192 + 1634 * v));
                int g = Math.max(0, Math.min(262143, y1192 - 833 * v - 400 * u));
                int b = Math.max(0, Math.min(262143, y1192 + 2066 * u));
                // Pixel (i, j) goes to row i, column height − 1 − j of a bitmap that is height
                // wide. With width 4 and height 2, pixel (0, 0) lands at index 1, the top-right
                // corner.
                argb[i * height + height - j - 1] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00)
                        | ((b >> 10) & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, height, width, Bitmap.Config.ARGB_8888);
    }

    private void returnResult(Result result) {
        BarcodeFormat format = result.getBarcodeFormat();
        Intent intent = new Intent();
        intent.putExtra("scanQrCodeResult", result.getText());
        // 1 marks any format in FORMATS_2D; every other ZXing format, including all barcodes,
        // gives 0.
        intent.putExtra("codeType", FORMATS_2D.contains(format) ? 1 : 0);
        intent.putExtra("barcodeType", format.toString());
        if (needImage) {
            // Saves the bitmap the result was read from, in colour and turned to portrait.
            intent.putExtra("imagePath", saveImage(frameBitmap));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * JPEG at quality 90, written under savePath by MediaService.
     */
    private String saveImage(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
        // The value returned by MediaService for this copy is what the caller receives as
        // imagePath.
        return MediaService.getInstance().copyInputStreamToFile(new ByteArrayInputStream(os.toByteArray()), savePath);
    }

    /**
     * Reads a code in each bitmap with ZXing, looking only for the kind scanType asks for. A frame without one
     * fails its task; results come back on the main thread, where the first code ends the scan and anything else
     * asks for the next frame.
     */
    private class BarcodeProcessor extends ImageProcessorBase<Result> {

        private final MultiFormatReader multiFormatReader = new MultiFormatReader();

        BarcodeProcessor(int scanType) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            if (scanType == BAR_CODE) {
                // EnumSet.complementOf needs an EnumSet, hence the copy. The result is every ZXing
                // format that is not 2D.
                hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.complementOf(EnumSet.copyOf(FORMATS_2D)));
            } else if (scanType == QR_CODE) {
                hints.put(DecodeHintType.POSSIBLE_FORMATS, FORMATS_2D);
            }
            multiFormatReader.setHints(hints);
        }

        @Override
        protected Task<Result> detectInImage(InputImage image) {
            TaskCompletionSource<Result> taskCompletionSource = new TaskCompletionSource<>();
            // Reads the bitmap back out of the InputImage that the base class built from the
            // bitmap given to process.
            Bitmap bitmap = image.getBitmapInternal();
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] pixels = new int[width * height];
            // Copies the pixels row by row with a stride of width, the layout RGBLuminanceSource
            // expects.
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                // decodeWithState keeps the hints set in the constructor. reset in finally clears
                // per-decode state whether the read succeeds or throws.
                taskCompletionSource.setResult(multiFormatReader.decodeWithState(binaryBitmap));
            } catch (ReaderException e) {
                // A frame with no readable code fails the task, and that failure leads to
                // onFailure.
                taskCompletionSource.setException(e);
            } finally {
                multiFormatReader.reset();
            }
            return taskCompletionSource.getTask();
        }

        @Override
        protected void onSuccess(Result results) {
            // The first code found finishes the activity, so no further frame is requested.
            returnResult(results);
        }

        @Override
        protected void onFailure(Exception e) {
            // Asks for exactly one more frame; requestPreviewFrame does nothing once the preview
            // has been stopped in onPause.
            cameraManager.requestPreviewFrame(frameHandler, R.id.decode);
        }
    }
}
