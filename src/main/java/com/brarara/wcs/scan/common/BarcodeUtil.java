/*
 * Turns a barcode image URL into PNG bytes: it reads code, type and size from the query, has
 * ZXing's MultiFormatWriter encode the code into a bit matrix, paints that black on white into a
 * bitmap and compresses it. Nothing is kept between calls.
 */
package com.brarara.wcs.scan.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.apache.commons.lang3.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Draws the barcode a page asks for with a wcs://barcode?code=...[&type=CODE_128|QR_CODE|EAN_13...][&width=..&height=..]
 * image URL, so that MundoWebViewClient can answer it as a PNG. Null when the URL carries no code or the code
 * can't be drawn in that format.
 */
public class BarcodeUtil {

    public static InputStream injectIsParams(String url) {
        Uri uri = Uri.parse(url);
        String code = uri.getQueryParameter("code");
        if (StringUtils.isEmpty(code)) {
            return null;
        }
        String type = uri.getQueryParameter("type");
        int width = parseSize(uri.getQueryParameter("width"), 600);
        int height = parseSize(uri.getQueryParameter("height"), 200);
        try {
            // A type that is not a BarcodeFormat constant name, such as lowercase "qr_code", makes
            // valueOf throw; the catch below then returns null.
            BarcodeFormat format = StringUtils.isEmpty(type) ? BarcodeFormat.CODE_128 : BarcodeFormat.valueOf(type);
            // The writer can return a matrix larger than asked when the code needs more room, so
            // the bitmap takes its size from the matrix.
            BitMatrix matrix = new MultiFormatWriter().encode(code, format, width, height);
            Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return new ByteArrayInputStream(out.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only digit strings are parsed: "300" gives 300, while null, "", "-5" or "12.5" give the
     * default.
     */
    private static int parseSize(String value, int defaultSize) {
        return StringUtils.isNumeric(value) && !value.isEmpty() ? Integer.parseInt(value) : defaultSize;
    }
}
