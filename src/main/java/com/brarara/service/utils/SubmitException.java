/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.brarara.service.utils;

/**
 * 提交作业异常
 */

public class SubmitException extends Exception {

    public SubmitException(String message) {
        super(message);
    }
}
