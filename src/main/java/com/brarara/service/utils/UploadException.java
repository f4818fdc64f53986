/*
 * Checked exception that carries only a message, passed straight to Exception.
 */
package com.brarara.service.utils;

/**
 * 上传作业异常
 */

public class UploadException extends Exception {

    public UploadException(String message) {
        super(message);
    }


}
