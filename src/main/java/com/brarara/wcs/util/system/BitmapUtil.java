/*
 * Decodes image files into downsampled bitmaps, rotates bitmaps, re-encodes them as JPEG streams
 * under a size limit, and maps a media Uri or an upload path to a usable path or remote URL.
 * resizeBitmap reads the image bounds first, asks calculateInSampleSize for a divisor, then
 * decodes and applies the EXIF rotation. convertBitmapToFile loops on calculateBimapSize while
 * lowering the JPEG quality. All methods are static and share no state.
 */
package com.brarara.wcs.util.system;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.commons.lang3.StringUtils;

public class BitmapUtil {

    /**
     * Expects the view to hold a BitmapDrawable. Rotates its bitmap about the center with
     * filtering and sets the result back on the view, so two calls with 90 add up to a 180-degree
     * turn.
     */
    public static void bitmapRotate(ImageView imgView, float degrees)
    {
        BitmapDrawable drawable = (BitmapDrawable) imgView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imgView.setImageBitmap(bitmap);
    }

    public static Bitmap resizeBitmap(String srcPath, int width, int height) {
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first decode only fills outWidth and outHeight, so the divisor can be chosen
            // without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(srcPath, options);

            int sampleSize;
            // A height of -1, which both shorter overloads pass, targets 720x1280. Any other
            // height targets 100x100.
            if(height == -1) {
                sampleSize = calculateInSampleSize(options, 720, 1280);
            }else{
                sampleSize = calculateInSampleSize(options, 100, 100);
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(srcPath, options);

            // Only the 90-degree EXIF orientation rotates the result. Other orientation values
            // keep the bitmap as decoded.
            ExifInterface exIf = new ExifInterface(srcPath);
            int deg = exIf.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (deg == ExifInterface.ORIENTATION_ROTATE_90) {
                Matrix localMatrix = new Matrix();
                localMatrix.postRotate(90);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), localMatrix, true);
            }
        } catch (Exception e) {
            // Failures are swallowed. The result is null if decoding never assigned a bitmap, or
            // the unrotated bitmap if only the EXIF step failed.
            e.printStackTrace();
        }
        return bitmap;
    }

    public static Bitmap resizeBitmap(String srcPath, int width) {
        return resizeBitmap(srcPath, width, -1);
    }

    public static Bitmap resizeBitmap(String srcPath) {
        return resizeBitmap(srcPath, 1, -1);
    }


    /**
     * Starts from the smaller of the two rounded per-axis ratios, then raises it until the
     * downsampled pixel count is at most twice the requested area. Example: 3000x4000 against
     * 720x1280 gives ratios 4 and 3, so 3. Then 12,000,000 / 9 = 1,333,333 is under 1,843,200, so
     * 3 is returned. Images within both limits get 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Original image size
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = Math.round((float) height / (float) reqHeight);
            final int halfWidth = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.min(halfHeight, halfWidth);
            // Raise the sample size until the decoded pixel count fits twice the requested area
            float currentPixels = width * height;
            float desiredPixels = reqWidth * reqHeight * 2;
            while (((currentPixels / (inSampleSize * inSampleSize)) > desiredPixels)) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Encodes at quality 100. While the output is over 450 KB it re-encodes at 98, 96 and so on,
     * down to 12 at the lowest. The last attempt is returned even if it is still larger.
     */
    public static InputStream convertBitmapToFile(Bitmap bm) {
        // Create a byte stream so it can be returned back in a InputStream
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 98;
        int size_in_kb = calculateBimapSize(baos);
        // Loop while the file size is above 450 kb and while the quality is above 10
        while(size_in_kb > 450 && quality > 10) {
            // Reset the baos to receive new bits
            baos.reset();
            bm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            // Lower the quality by 2 points:	98% -> 96% -> 94% -> 92% -> ...
            quality -= 2;
            // Check size once again
            size_in_kb = calculateBimapSize(baos);
        }
        return new ByteArrayInputStream(baos.toByteArray());
    }

    private static int calculateBimapSize(ByteArrayOutputStream baos) {
        // Integer division floors the size, so 461,823 bytes count as 450 KB and end the loop.
        return baos.toByteArray().length / 1024;
    }

    /**
     * Returns the DATA column of the first row for the Uri, or the Uri text itself when the query
     * yields no cursor. The cursor is closed on every path.
     */
    public static String getRealPathFromURI(Activity activity, Uri contentURI) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = activity.getContentResolver().query(contentURI, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }else{
                return contentURI.toString();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Appends to the remote address the text after the first "wcs_up_images", up to any second
     * one. Example: "/sd/wcs_up_images/a.jpg" gives syncRemoteAddr + "/a.jpg". A null or empty
     * path, or a path that lacks the marker or ends with it, gives "".
     */
    public static String processImages(String syncRemoteAddr, String imgPath, String subPath){
        String imgUrl="";
        if(StringUtils.isNotEmpty(imgPath)){
            String[] imgPathArray = imgPath.split("wcs_up_images");
            if(imgPathArray.length>1){
                imgUrl= syncRemoteAddr + imgPathArray[1];
            }
        }
        return imgUrl;
    }
}
