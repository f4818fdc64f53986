package com.brarara.mundo.util;

import android.app.Activity;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the images BitmapUtil decodes, given as a uri string or a plain path.
 */
public class FileHelper {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    /**
     * "content:" uris are opened through the content resolver, "file:///android_asset/" uris from
     * the app's assets, other "file:" uris and plain paths from the file system.
     */
    public static InputStream getInputStreamFromUriString(String uriString, Activity activity) throws IOException {
        if (uriString.startsWith("content:")) {
            return activity.getContentResolver().openInputStream(Uri.parse(uriString));
        } else if (uriString.startsWith(ASSET_PREFIX)) {
            return activity.getAssets().open(uriString.substring(ASSET_PREFIX.length()));
        } else if (uriString.startsWith("file:")) {
            return new FileInputStream(Uri.parse(uriString).getPath());
        } else {
            return new FileInputStream(uriString);
        }
    }
}
