/*
 * Callback that CountingByteArrayRequestBody invokes after each written chunk.
 */
package com.brarara.service.http.okhttp;

public interface ProgressListener {

    void transferred(long numBytes, long totalBytes);
}
