/*
 * Checked exception that carries only a detail message, passed straight to Exception.
 */
package com.brarara.service.utils;

public class LoginException extends Exception {


    public LoginException(String detailMessage) {
        super(detailMessage);
    }
}
