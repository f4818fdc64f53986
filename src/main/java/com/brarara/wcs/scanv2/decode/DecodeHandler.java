package com.brarara.wcs.scanv2.decode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.brarara.wcs.scan.R;
import com.brarara.wcs.scanv2.CaptureActivity;
import com.brarara.wcs.scanv2.camera.CameraManager;

import java.util.Map;

/**
 * Runs on the decode thread: decodes each R.id.decode preview frame inside the framing rect and tells the
 * activity's handler R.id.decode_succeeded (with the result, a thumbnail of what was decoded and the frame) or
 * R.id.decode_failed.
 */
final class DecodeHandler extends Handler {

    static final String BARCODE_BITMAP = "barcode_bitmap";
    static final String BARCODE_SCALED_FACTOR = "barcode_scaled_factor";
    static final String PREVIEW_DATA = "preview_data";
    static final String PREVIEW_WIDTH = "preview_width";
    static final String PREVIEW_HEIGHT = "preview_height";

    private final CaptureActivity activity;
    private final CameraManager cameraManager;
    private final MultiFormatReader multiFormatReader;

    DecodeHandler(Looper looper, CaptureActivity activity, CameraManager cameraManager, Map<DecodeHintType, Object> hints) {
        super(looper);
        this.activity = activity;
        this.cameraManager = cameraManager;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    /**
     * @param data   the NV21 frame as the camera gave it (landscape)
     * @param width  its width
     * @param height its height
     */
    private void decode(byte[] data, int width, int height) {
        // The screen is portrait: turn the luminance plane 90° clockwise so the framing rect and a barcode held
        // level on the screen line up with the frame.
        byte[] rotatedData = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }

        Result rawResult = null;
        PlanarYUVLuminanceSource source = cameraManager.buildLuminanceSource(rotatedData, height, width);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            multiFormatReader.reset();
        }

        Handler handler = activity.getHandler();
        if (handler == null) {
            return;
        }
        if (rawResult != null) {
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            Bundle bundle = new Bundle();
            int[] pixels = source.renderThumbnail();
            int thumbnailWidth = source.getThumbnailWidth();
            int thumbnailHeight = source.getThumbnailHeight();
            Bitmap thumbnail = Bitmap.createBitmap(pixels, 0, thumbnailWidth, thumbnailWidth, thumbnailHeight,
                    Bitmap.Config.ARGB_8888);
            bundle.putParcelable(BARCODE_BITMAP, thumbnail);
            bundle.putFloat(BARCODE_SCALED_FACTOR, (float) thumbnailWidth / source.getWidth());
            bundle.putByteArray(PREVIEW_DATA, data);
            bundle.putInt(PREVIEW_WIDTH, width);
            bundle.putInt(PREVIEW_HEIGHT, height);
            message.setData(bundle);
            message.sendToTarget();
        } else {
            Message.obtain(handler, R.id.decode_failed).sendToTarget();
        }
    }
}
