/*
 * A small stand-in written for this project. It replaces Compressor of the Compressor library
 * (id.zelory.compressor), which no package registry serves. It scales an image file down to fit
 * a maximum width and height and re-encodes it with BitmapFactory and Bitmap.compress.
 */
package id.zelory.compressor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * compressToFile writes "destinationDirectoryPath/<source file name>": the source image turned
 * upright by its EXIF orientation (90, 180 or 270 degrees), scaled down to fit maxWidth x maxHeight
 * with its aspect ratio kept (never scaled up), encoded in compressFormat at quality. The returned
 * file does not exist when the source cannot be decoded or written.
 */
public class Compressor {

    private final float maxWidth;
    private final float maxHeight;
    private final int quality;
    private final Bitmap.CompressFormat compressFormat;
    private final String destinationDirectoryPath;

    private Compressor(Builder builder) {
        maxWidth = builder.maxWidth;
        maxHeight = builder.maxHeight;
        quality = builder.quality;
        compressFormat = builder.compressFormat;
        destinationDirectoryPath = builder.destinationDirectoryPath;
    }

    public File compressToFile(File file) {
        File destDir = new File(destinationDirectoryPath);
        destDir.mkdirs();
        File result = new File(destDir, file.getName());

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return result;
        }

        int rotation = getRotation(file);
        boolean swap = rotation == 90 || rotation == 270;
        int shownWidth = swap ? options.outHeight : options.outWidth;
        int shownHeight = swap ? options.outWidth : options.outHeight;
        float scale = Math.min(1f, Math.min(maxWidth / shownWidth, maxHeight / shownHeight));
        int targetWidth = Math.max(1, Math.round(options.outWidth * scale));
        int targetHeight = Math.max(1, Math.round(options.outHeight * scale));

        // Decode at the largest power-of-two reduction that is still at least the target size.
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= targetWidth
                && options.outHeight / (sampleSize * 2) >= targetHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (decoded == null) {
            return result;
        }

        Matrix matrix = new Matrix();
        matrix.postScale((float) targetWidth / decoded.getWidth(), (float) targetHeight / decoded.getHeight());
        matrix.postRotate(rotation);
        Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);

        try (FileOutputStream out = new FileOutputStream(result)) {
            scaled.compress(compressFormat, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (scaled != decoded) {
                scaled.recycle();
            }
            decoded.recycle();
        }
        return result;
    }

    private static int getRotation(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static class Builder {
        private float maxWidth = 612f;
        private float maxHeight = 816f;
        private int quality = 80;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        private String destinationDirectoryPath;

        public Builder(Context context) {
            destinationDirectoryPath = context.getCacheDir().getPath() + File.separator + "images";
        }

        public Builder setMaxWidth(float maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder setMaxHeight(float maxHeight) {
            this.maxHeight = maxHeight;
            return this;
        }

        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public Builder setCompressFormat(Bitmap.CompressFormat compressFormat) {
            this.compressFormat = compressFormat;
            return this;
        }

        public Builder setDestinationDirectoryPath(String destinationDirectoryPath) {
            this.destinationDirectoryPath = destinationDirectoryPath;
            return this;
        }

        public Compressor build() {
            return new Compressor(this);
        }
    }
}
