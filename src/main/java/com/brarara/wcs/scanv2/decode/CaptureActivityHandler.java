package com.brarara.wcs.scanv2.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.brarara.wcs.scan.R;
import com.brarara.wcs.scanv2.CaptureActivity;
import com.brarara.wcs.scanv2.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scan activity's handler on the main thread. It starts the preview and a decode thread, feeds the decoder one
 * preview frame after another until a code is found, hands that to CaptureActivity.handleDecode, and starts
 * scanning again on restartPreviewAndDecode or an R.id.restart_preview message.
 */
public final class CaptureActivityHandler extends Handler {

    private final CaptureActivity activity;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private final CameraManager cameraManager;
    private State state;

    private enum State {
        PREVIEW,
        SUCCESS,
        DONE
    }

    /**
     * Null formats, hints and character set leave ZXing trying every format with its defaults.
     */
    public CaptureActivityHandler(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }

        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), activity, cameraManager, hints);

        // Start ourselves capturing previews and decoding.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            Bundle bundle = message.getData();
            Bitmap barcode = bundle.getParcelable(DecodeHandler.BARCODE_BITMAP);
            float scaleFactor = bundle.getFloat(DecodeHandler.BARCODE_SCALED_FACTOR, 1.0f);
            byte[] data = bundle.getByteArray(DecodeHandler.PREVIEW_DATA);
            int width = bundle.getInt(DecodeHandler.PREVIEW_WIDTH);
            int height = bundle.getInt(DecodeHandler.PREVIEW_HEIGHT);
            activity.handleDecode((Result) message.obj, barcode, data, width, height, scaleFactor);
        } else if (message.what == R.id.decode_failed) {
            // Decoding goes as fast as possible: when one frame fails, take the next.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    /**
     * Stops the preview and the decode thread; no result is delivered afterwards.
     */
    public void quitSynchronously() {
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Wait at most half a second for a decode in progress.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Be sure no queued result is sent.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    /**
     * Goes back to scanning after a result, or after CameraManager.stopScan. While frames are already going to
     * the decoder this does nothing, so no frame is decoded twice.
     */
    public void restartPreviewAndDecode() {
        if (state == State.PREVIEW && cameraManager.isScanning()) {
            return;
        }
        state = State.PREVIEW;
        cameraManager.startScan();
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
    }
}
