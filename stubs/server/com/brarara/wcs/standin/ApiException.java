// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

import com.google.gson.JsonObject;

/**
 * An error answer of the stand-in: HTTP 400 with {"error": text, "errorCode": n}, which is how the
 * app's WcsNetworkService reads failures. The codes the app tells apart are the constants below.
 */
public class ApiException extends Exception {

    /** The app treats it like a token problem and goes to the log-in screen. */
    public static final int NEED_LOGIN = 10003;
    /** Token header missing or unknown. */
    public static final int TOKEN_INVALID = 10004;
    /** Token known but past its lifetime. */
    public static final int TOKEN_EXPIRED = 10005;
    /** Turned into code 208 by the app: handled as a success whose data carries the message. */
    public static final int ALERT_AND_REDIRECTION = 20101;
    /** Log out and log in again (here: the account logged in on another device). */
    public static final int LOGIN_AGAIN = 20102;
    /** File service: the resumable upload has to start over. */
    public static final int UPLOAD_RESTART = 20205;
    /** The number or third-party id has no account (LabaConstants.ERROR_ACCOUNTS_ACCOUNT_NOT_BINDED):
     * quickLogin then registers, loginForThirdParty then opens registration. */
    public static final int ACCOUNT_NOT_BOUND = 20302;
    /** The assignment is not in a status that allows the call (LabaConstants.ERROR_TASKS_ASSIGNMENT_STATUS_WRONG). */
    public static final int ASSIGNMENT_STATUS_WRONG = 20203;

    /** Plain errors: the app only shows their text. */
    public static final int BAD_PARAM = 10001;
    public static final int NOT_FOUND = 10002;
    public static final int WRONG_CODE = 20103;
    public static final int CODE_EXPIRED = 20104;
    public static final int NOT_REGISTERED = 20105;
    public static final int ALREADY_REGISTERED = 20106;
    public static final int WRONG_PASSWORD = 20107;
    public static final int BAD_PASSWORD = 20108;
    public static final int WRONG_PIC_CODE = 20109;
    public static final int BAD_RECOMMEND_CODE = 20110;
    public static final int TASK_NOT_AVAILABLE = 20201;
    public static final int UPLOAD_FAILED = 20206;
    public static final int ALREADY_BOUND = 20303;
    public static final int BAD_SIGNATURE = 10006;
    public static final int WITHDRAW_TOO_MUCH = 20401;
    public static final int WITHDRAW_TOO_LITTLE = 20402;
    public static final int NO_PAYMENT_ACCOUNT = 20403;

    private final int status;
    private final JsonObject body;

    public ApiException(int errorCode, String error) {
        this(400, body(errorCode, error), error);
    }

    protected ApiException(int status, JsonObject body, String message) {
        super(message);
        this.status = status;
        this.body = body;
    }

    private static JsonObject body(int errorCode, String error) {
        JsonObject o = new JsonObject();
        o.addProperty("error", error);
        o.addProperty("errorCode", errorCode);
        return o;
    }

    public int getStatus() {
        return status;
    }

    /** The JSON the client gets; callers may add fields (e.g. the token of a 20101 answer). */
    public JsonObject getBody() {
        return body;
    }

    public ApiException with(String key, String value) {
        body.addProperty(key, value);
        return this;
    }

    public static ApiException missing(String param) {
        return new ApiException(BAD_PARAM, "Missing parameter: " + param);
    }

    public static ApiException bad(String param) {
        return new ApiException(BAD_PARAM, "Invalid parameter: " + param);
    }

    public static ApiException notFound(String what) {
        return new ApiException(NOT_FOUND, what + " not found");
    }
}
