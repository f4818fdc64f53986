package com.brarara.mundo.util;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads the orientation a camera wrote into a JPEG's EXIF data, so an image can be turned
 * upright. Use createInFile, then readExifData, then getOrientation; a file that could not be
 * opened reads as not rotated.
 */
public class ExifHelper {

    private ExifInterface inFile;

    /**
     * The raw EXIF orientation tag, e.g. "6"; null when the file has none.
     */
    private String orientation;

    /**
     * Opens the image's EXIF data. Throws IOException when the file cannot be read.
     */
    public void createInFile(String filePath) throws IOException {
        this.inFile = new ExifInterface(filePath);
    }

    public void readExifData() {
        this.orientation = inFile.getAttribute(ExifInterface.TAG_ORIENTATION);
    }

    /**
     * The clockwise rotation in degrees the image needs to be upright: 0, 90, 180 or 270. Tag
     * values other than 6, 3 and 8 (mirrored or unknown) give 0.
     */
    public int getOrientation() {
        if (orientation == null) {
            return 0;
        }
        switch (orientation) {
            case "6":
                return 90;
            case "3":
                return 180;
            case "8":
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Marks the image as upright (tag value 1), after its bitmap has been rotated; getOrientation
     * then gives 0.
     */
    public void resetOrientation() {
        this.orientation = String.valueOf(ExifInterface.ORIENTATION_NORMAL);
    }
}
