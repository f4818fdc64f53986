package com.brarara.mundo.core;

import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The result a controller sends back for one JS call: a status and an optional message (a JSON
 * object or array, text, a number or bytes). NativeToJsMessageQueue encodes it for the page.
 */
public class ControllerResult {

    /**
     * The number of each status is what the page receives.
     */
    public enum Status {
        OK(1),
        CLASS_NOT_FOUND_EXCEPTION(2),
        INVALID_ACTION(7),
        JSON_EXCEPTION(8),
        ERROR(9);

        private final int code;

        Status(int code) {
            this.code = code;
        }
    }

    private final Status status;

    /**
     * The message as it goes into the encoded result: JSON text as it is, text prefixed with "s",
     * a number with "n", bytes as "A" and Base64, no message as "N".
     */
    private final String encodedMessage;

    /**
     * A kept callback can receive further results; every result here finishes its callback.
     */
    private boolean keepCallback = false;

    public ControllerResult(Status status) {
        this.status = status;
        this.encodedMessage = "N";
    }

    public ControllerResult(Status status, JsonObject message) {
        this.status = status;
        this.encodedMessage = message.toString();
    }

    public ControllerResult(Status status, JsonArray message) {
        this.status = status;
        this.encodedMessage = message.toString();
    }

    public ControllerResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = "s" + message;
    }

    public ControllerResult(Status status, int message) {
        this.status = status;
        this.encodedMessage = "n" + message;
    }

    public ControllerResult(Status status, byte[] message) {
        this.status = status;
        this.encodedMessage = "A" + Base64.encodeToString(message, Base64.NO_WRAP);
    }

    public boolean getKeepCallback() {
        return keepCallback;
    }

    /**
     * The encoded message, for logs.
     */
    public String getMessage() {
        return encodedMessage;
    }

    /**
     * For example "S01 camera123 {\"path\":\"/x.jpg\"}" or "F09 camera123 sno space": "S" for OK
     * and "F" for a failure, the keep-callback flag, the status number, the callback id and the
     * message.
     */
    String encode(String callbackId) {
        return (status == Status.OK ? "S" : "F") + (keepCallback ? "1" : "0") + status.code
                + " " + callbackId + " " + encodedMessage;
    }
}
