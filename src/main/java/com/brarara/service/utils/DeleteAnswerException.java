/*
 * Checked exception that carries only a detail message, passed straight to Exception.
 */
package com.brarara.service.utils;

public class DeleteAnswerException extends Exception {


    public DeleteAnswerException(String detailMessage) {
        super(detailMessage);
    }
}
