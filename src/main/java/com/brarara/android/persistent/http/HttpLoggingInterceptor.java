package com.brarara.android.persistent.http;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each exchange as one request line and one response line (status and time taken), through
 * the Logger and appended to files/httplog.txt. Headers and bodies are not logged. The log file is
 * what AnswerService.uploadHttpLog sends; SystemService deletes it when the app starts.
 */
public class HttpLoggingInterceptor implements Interceptor {

    private static final String LOG_FILE = "httplog.txt";

    /**
     * Appends to the log file are serialised across all interceptors.
     */
    private static final Object FILE_LOCK = new Object();

    public interface Logger {
        void log(String message);

        /**
         * Writes to logcat under the tag "OkHttp".
         */
        Logger DEFAULT = new Logger() {
            @Override
            public void log(String message) {
                Log.d("OkHttp", message);
            }
        };
    }

    private final Logger logger;
    private final File logFile;

    public HttpLoggingInterceptor(Logger logger, Context context) {
        this.logger = logger;
        this.logFile = new File(context.getFilesDir(), LOG_FILE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        log("--> " + request.method() + " " + request.url());

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log("<-- HTTP FAILED: " + request.url() + " " + e);
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);
        log("<-- " + response.code() + " " + response.message() + " " + response.request().url()
                + " (" + tookMs + "ms)");
        return response;
    }

    private void log(String message) {
        logger.log(message);
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + message + "\n";
        synchronized (FILE_LOCK) {
            Writer writer = null;
            try {
                writer = new FileWriter(logFile, true);
                writer.write(line);
            } catch (IOException e) {
                Log.w("OkHttp", "httplog.txt not written", e);
            } finally {
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }
}
