package com.brarara.service.http.exception;

/**
 * Raised when the server rejects a request with an error body. The message is the server's error
 * text, for the asynchronous calls followed by "|" and a code telling the screens how to show it.
 */
public class RequestFailureException extends Exception {

    public RequestFailureException(String message) {
        super(message);
    }
}
