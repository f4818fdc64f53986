/*
 * A small stand-in written for this project. It replaces Image of the HERE Android SDK 3.x
 * (com.here.android.mpa), a licensed map engine that no package registry serves. Only the members
 * the app calls are here, plus getBitmap, which MapMarker reads.
 */
package com.here.android.mpa.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brarara.service.utils.ApplicationContextManager;

import java.io.IOException;

/**
 * A bitmap used as a marker icon.
 */
public class Image {

    private Bitmap bitmap;

    public Image() {
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * Decodes a bitmap resource of the app (the context comes from ApplicationContextManager).
     * Throws IOException when the resource is not a decodable bitmap.
     */
    public void setImageResource(int resourceId) throws IOException {
        Bitmap decoded = BitmapFactory.decodeResource(
                ApplicationContextManager.getApplicationContextInstance().getResources(), resourceId);
        if (decoded == null) {
            throw new IOException("Resource " + resourceId + " is not a bitmap");
        }
        this.bitmap = decoded;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
