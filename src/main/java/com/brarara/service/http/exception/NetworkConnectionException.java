package com.brarara.service.http.exception;

/**
 * Raised when a request cannot reach the server because the device has no network and no cached
 * response stands in for it. The message is one of the WcsNetworkService status texts.
 */
public class NetworkConnectionException extends Exception {

    public NetworkConnectionException(String message) {
        super(message);
    }
}
