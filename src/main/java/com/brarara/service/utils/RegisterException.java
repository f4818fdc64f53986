/*
 * Checked exception that carries only a detail message, passed straight to Exception.
 */
package com.brarara.service.utils;

public class RegisterException extends Exception {


    public RegisterException(String detailMessage) {
        super(detailMessage);
    }
}
