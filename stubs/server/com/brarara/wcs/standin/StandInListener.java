// Local stand-in for the app's own HTTP server (test side only): starts it for the test run.
package com.brarara.wcs.standin;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Surefire RunListener: starts the HTTPS stand-in in the plain test JVM (app class loader) before
 * any Robolectric test, so its TLS set-up runs while the JDK providers are still first, and stops
 * it when the run ends. Configured by the standin.* system properties (see StandInServer).
 */
public class StandInListener extends RunListener {

    private StandInServer server;

    @Override
    public void testRunStarted(Description description) throws Exception {
        server = StandInServer.start();
    }

    @Override
    public void testRunFinished(Result result) {
        if (server != null) {
            server.stop();
        }
    }
}
