package com.brarara.mundo.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.brarara.mundo.service.MundoService;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtil
{

    /**
     * Get a scaled bitmap.
     *
     * @param path
     *            the path
     * @param desiredWidth
     *            the desired width
     * @param desiredHeight
     *            the desired height
     * @return the scaled bitmap
     * @throws IOException
     *             if the image cannot be read
     */
    public static Bitmap getScaledBitmap(Activity activity, String path, int desiredWidth, int desiredHeight) throws IOException
    {
        Bitmap bitmap = null;

        // With neither size positive the image is decoded at full size; otherwise the bounds are
        // read first so the full decode can be subsampled.
        if (desiredWidth > 0 || desiredHeight > 0)
        {
            // Read only the image bounds first
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated, so the stream is opened again for the real decode.
            InputStream boundsStream = FileHelper.getInputStreamFromUriString(path,activity);
            try
            {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            finally
            {
                closeStream(boundsStream);
            }

            // Zero bounds mean the image could not be read, and null is returned. This guard also
            // keeps the size math below from dividing by zero.
            if (options.outWidth != 0 && options.outHeight != 0)
            {
                // Determine final dimensions
                int dimens[] = calculateAspectRatio(options.outWidth, options.outHeight, desiredWidth, desiredHeight);

                options.inJustDecodeBounds = false;
                // The decoder rounds the sample size down to a power of two and treats values
                // below 1 as 1, so the decode is only roughly sized; createScaledBitmap below sets
                // the exact size.
                options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, desiredWidth, desiredHeight);

                InputStream fullStream = FileHelper.getInputStreamFromUriString(path,activity);
                Bitmap tempBitmap;
                try
                {
                    tempBitmap = BitmapFactory.decodeStream(fullStream, null, options);
                }
                finally
                {
                    closeStream(fullStream);
                }
                if (tempBitmap == null)
                    return null;

                // Rescale it
                bitmap = Bitmap.createScaledBitmap(tempBitmap, dimens[0], dimens[1], true);
            }
        }
        else
        {
            InputStream inputStream = FileHelper.getInputStreamFromUriString(path,activity);
            try
            {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            finally
            {
                closeStream(inputStream);
            }
        }

        return bitmap;
    }

    /**
     * Calculate the aspect ratio for a scaled bitmap
     *
     * @param actualWidth
     * @param actualHeight
     * @param desiredWidth
     * @param desiredHeight
     * @return
     */
    public static int[] calculateAspectRatio(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight)
    {
        // This is how we keep an aspect ration. The biggest determines how big
        // the other can be
        if (desiredWidth <= 0 && desiredHeight <= 0)
        {
            // With no positive target the original size is returned unchanged.
            desiredWidth = actualWidth;
            desiredHeight = actualHeight;
        }
        else if (desiredWidth <= 0 && desiredHeight > 0)
        {
            // Base width on given desiredHeight
            // Ratio needs to scale up the same way both dimens
            desiredWidth = actualWidth * desiredHeight / actualHeight;
        }
        else if (desiredWidth > 0 && desiredHeight <= 0)
        {
            // Base desiredHeight on given width
            // Ratio needs to scale up the same way both dimens
            desiredHeight = actualHeight * desiredWidth / actualWidth;
        }
        else
        {
            // desiredWidth and desiredHeight were given
            // decide which dimension needs the most ratio change
            double desiredRatio = (double) (desiredWidth) / desiredHeight;
            // The int results multiply before dividing, so they truncate.
            double actualRatio = (double) (actualWidth) / actualHeight;

            // Example: 4000x3000 into 800x800 gives actualRatio 1.33 above 1.0, so width stays 800
            // and height becomes 3000 * 800 / 4000 = 600.
            if (actualRatio > desiredRatio)
            {
                desiredHeight = actualHeight * desiredWidth / actualWidth;
            }
            else if (actualRatio < desiredRatio)
            {
                desiredWidth = actualWidth * desiredHeight / actualHeight;
            }
            else
            {
                desiredWidth = desiredWidth;
                desiredHeight = desiredHeight;
            }
        }

        return new int[] { desiredWidth, desiredHeight };
    }

    /**
     * At least one desired size must be positive, or the first branch divides by zero. The result
     * is 0 when the target is larger than the image. Example: 4000x3000 into 800x800 is wider than
     * the target, so 4000 / 800 = 5.
     */
    public static int calculateSampleSize(int actualWidth, int actualHeight, int desiredWidth, int desiredHeight)
    {
        int inSampleSize = 1;
        if (desiredHeight <= 0)
        {
            inSampleSize = actualWidth / desiredWidth;
        }
        else if (desiredWidth <= 0)
        {
            inSampleSize = actualHeight / desiredHeight;
        }
        else if (((float) actualWidth / actualHeight) > ((float) desiredWidth / desiredHeight))
        {
            inSampleSize = actualWidth / desiredWidth;
        }
        else
        {
            inSampleSize = actualHeight / desiredHeight;
        }
        return inSampleSize;
    }

    /**
     * Get a bitmap that has been adjusted to the correct orientation defined in
     * the params.
     *
     * @param angle
     *            the angle in degrees
     * @param bitmap
     *            the source bitmap
     * @param exifHelper
     *            an exif helper - this is just a convenience so we can rest the
     *            image orientation
     * @return the adjusted bitmap
     */
    public static Bitmap getRotatedBitmap(int angle, Bitmap bitmap, ExifHelper exifHelper)
    {
        final Matrix matrix = new Matrix();

        // Rotate the bitmap

        if (angle == 180)
        {
            matrix.setRotate(angle);
        }
        else
        {
            // createBitmap moves the transformed bounds back to the origin, so the pivot does not
            // change the output.
            matrix.setRotate(angle, bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2.0F);
        }

        // The bitmap is now rotated, so reset the stored orientation
        try
        {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The orientation is reset only after the rotated bitmap exists; on OutOfMemoryError
            // the original bitmap is returned with its orientation unchanged.
            exifHelper.resetOrientation();
        }
        catch (OutOfMemoryError oom)
        {
            // Failed to create a rotated bitmap, return original
        }

        return bitmap;
    }

    /**
     * Convert a bitmap to a file.
     *
     * @param bitmap
     *            the bitmap
     * @param quality
     *            the image quality
     * @return an input stream
     */
    public static InputStream convertBitmapToFile(Bitmap bitmap, int quality)
    {
        final ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Nothing is written to disk; the JPEG bytes, quality 0 to 100, are held in memory and
        // returned as a stream.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        return new ByteArrayInputStream(stream.toByteArray());
    }
    
    public static void saveFile(Context context ,Bitmap bm, String fileName) throws IOException
	{
		String libFilePath = MundoService.getInstance().getMediaDataDir().getPath() +"/scanImge/";
		File ijkLibDir = new File(libFilePath);
		// mkdir creates only the last directory, so the media data directory must already exist. A
		// file with the same name is overwritten.
		if (!ijkLibDir.exists())
			ijkLibDir.mkdir();
		File myCaptureFile = new File(libFilePath + fileName);
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
		try
		{
			// Always JPEG at quality 80, whatever the file name extension.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
		}
		finally
		{
			bos.close();
		}
	}

    private static void closeStream(InputStream stream)
    {
        if (stream == null)
            return;
        try
        {
            stream.close();
        }
        catch (IOException e)
        {
            // Nothing more can be done with the stream
        }
    }
}
