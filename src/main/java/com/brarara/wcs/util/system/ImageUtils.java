package com.brarara.wcs.util.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.brarara.mundo.util.ExifHelper;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.utils.ImageSizeUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class ImageUtils {

    /**
     * Decodes the file down toward 720x1280 with its EXIF rotation applied, then JPEG-compresses
     * it aiming at 450 KB.
     */
    public static InputStream convertBitmapToFile(String filePath) {
        Bitmap bitmap = resizeBitmapByPxiel(filePath);
        return convertBitmapToFile(bitmap, 450);
    }

    /**
     * Save a compressed image file in a given directory under a random file name
     * @param filePath The image file path
     * @param location The directory path
     * @return true if save Succeed or false if save failed
     */
    public static boolean saveImage(String filePath, String location) {
        byte[] buffer = new byte[1024];
        File directoryFile = new File(location);
        if (!directoryFile.exists()) {
            directoryFile.mkdirs();
        }
        // The random UUID name has no extension, so each call writes a new file and never
        // overwrites an earlier one.
        String fileName = UUID.randomUUID().toString();
        OutputStream outputStream = null;
        try {
            InputStream inputStream = convertBitmapToFile(filePath);
            outputStream = new FileOutputStream(directoryFile.getPath() + File.separator + fileName);
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ignored) {
                }
            }
            return false;
        }
    }

    /**
     * Convert a given bitmap to input stream and try to keep the size of the picture below 450kb
     * @param bitmap bitmap
     * @return input stream
     */
    public static InputStream convertBitmapToFile(Bitmap bitmap) {
        return convertBitmapToFile(bitmap, 450);
    }

    /**
     * Convert a given bitmap to input stream and try to keep the size of the picture below limit
     * by lowering the JPEG quality step by step
     * @param bitmap bitmap
     * @param limit the max limitation of the size of picture (kb)
     * @return input stream
     */
    public static InputStream convertBitmapToFile(Bitmap bitmap, int limit) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        int quality = 100;
        // Qualities tried are 100, 80 and 60; the loop stops once quality reaches 40, so the
        // result may stay above the limit.
        while (quality > 50 && calculateBimapSize(byteArrayOutputStream) > limit) {
            byteArrayOutputStream.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            quality -= 20;
        }

        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }

    private static int calculateBimapSize(ByteArrayOutputStream outputStream) {
        byte[] byteArray = outputStream.toByteArray();
        // Integer division floors the size, e.g. 461,823 bytes gives 450 and passes a 450 KB
        // limit.
        return byteArray.length / 1024;
    }

    public static Bitmap scaleBitmap(Bitmap origin, ImageSize size) {
        int newWidth = size.getWidth();
        int height = size.getHeight();
        // Stretches to exactly the given width and height; aspect ratio is not preserved.
        return Bitmap.createScaledBitmap(origin, newWidth, height, true);
    }

    public static Bitmap scaleBitmap() {
        return null;
    }

    public static Bitmap resizeBitmapByPxiel(String path) {
        // Default target is 720x1280 fitted inside; EXIF data is read from the file itself.
        return resizeBitmapByPxiel(path, new ImageSize(720, 1280), null, ViewScaleType.FIT_INSIDE);
    }

    public static Bitmap resizeBitmapByPxiel(String path, ImageSize targetSize, ExifHelper exif, ViewScaleType scaleType) {
        Bitmap ret = null;
        if (exif == null) {
            exif = getExif(path);
        }

        // The orientation value is used directly as rotation degrees below.
        int exifOrientation = exif.getOrientation();
        int[] imageSize = getImageSize(path);
        ImageSize origin = new ImageSize(imageSize[1], imageSize[0]);
        int scale;
        if (null != targetSize) {
            scale = ImageSizeUtils.computeImageSampleSize(
                    origin,
                    targetSize,
                    scaleType,
                    false);
        } else {
            scale = 1;
        }

        // Only OutOfMemoryError is caught: null is returned if decoding ran out of memory, and the
        // unrotated bitmap if rotating did.
        try {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = scale;
            o.inPreferredConfig = Bitmap.Config.ALPHA_8;
            ret = BitmapFactory.decodeFile(path, o);

            if (exifOrientation != 0 && ret != null) {
                Matrix m = new Matrix();

                if (exifOrientation == 180) {
                    m.setRotate(exifOrientation);

                } else {
                    m.setRotate(exifOrientation, (float) ret.getWidth() / 2, (float) ret.getHeight() / 2);
                }

                // For 90 or 270 degrees the new bitmap has width and height swapped.
                Bitmap rotatedBitmap = Bitmap.createBitmap(ret, 0, 0, ret.getWidth(), ret.getHeight(), m, true);
                ret = rotatedBitmap;
            }

        } catch (OutOfMemoryError ex) {
            /** Don't try again, it would just OOM again... */
        }

        return ret;
    }

    private static int[] getImageSize(String path) {
        BitmapFactory.Options op = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated; both sizes are -1 when the file
        // cannot be decoded.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, op);
        // Height comes first, then width.
        return new int[]{op.outHeight, op.outWidth};
    }

    private static ExifHelper getExif(String path) {
        ExifHelper ret = new ExifHelper();

        try {
            ret.createInFile(path);
            ret.readExifData();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return ret;
    }

}
