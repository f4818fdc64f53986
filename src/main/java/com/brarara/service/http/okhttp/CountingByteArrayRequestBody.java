/*
 * Streams an in-memory byte array as an OkHttp request body and reports upload progress. writeTo
 * copies the array into the sink in chunks of at most SEGMENT_SIZE bytes and flushes after each
 * chunk, so the count follows what has been pushed toward the connection. After each chunk it
 * passes the running total to the optional ProgressListener.
 */
package com.brarara.service.http.okhttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class CountingByteArrayRequestBody extends RequestBody {

    /**
     * Chunk size per read. A 5000-byte array gives the callbacks (5000, 2048), (5000, 4096) and
     * (5000, 5000): the full length comes first and the cumulative count second.
     */
    private static final int SEGMENT_SIZE = 2048;

    private final byte[] bytes;
    private final String contentType;
    private final ProgressListener listener;

    public CountingByteArrayRequestBody(byte[] bytes, String contentType, ProgressListener listener) {
        this.bytes = bytes;
        this.contentType = contentType;
        this.listener = listener;
    }

    @Override
    public long contentLength() {
        return bytes.length;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(new ByteArrayInputStream(bytes));
            long total = 0;
            long read;

            while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
                total += read;
                sink.flush();
                if (listener != null) {
                    listener.transferred(contentLength(), total);
                }
            }
        } finally {
            Util.closeQuietly(source);
        }
    }

}
