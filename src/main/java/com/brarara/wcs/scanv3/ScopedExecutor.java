package com.brarara.wcs.scanv3;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs tasks on the wrapped executor until shutdown(); tasks still queued or arriving after that are dropped,
 * so detection results that come back after the scanner stopped are not delivered.
 */
public class ScopedExecutor implements Executor {

    private final Executor executor;
    private final AtomicBoolean shutdown = new AtomicBoolean();

    public ScopedExecutor(@NonNull Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute(@NonNull final Runnable command) {
        if (shutdown.get()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (shutdown.get()) {
                    return;
                }
                command.run();
            }
        });
    }

    public void shutdown() {
        shutdown.set(true);
    }
}
