// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import java.util.LinkedHashMap;
import java.util.Map;

/** A non-JSON answer (captcha image, generated picture, zip...), with optional extra headers. */
public class Raw {
    public final int status;
    public final String contentType;
    public final byte[] bytes;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Raw(int status, String contentType, byte[] bytes) {
        this.status = status;
        this.contentType = contentType;
        this.bytes = bytes;
    }

    public Raw(String contentType, byte[] bytes) {
        this(200, contentType, bytes);
    }

    public Raw header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
