// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

/**
 * One endpoint. Returning a JsonObject answers HTTP 200 with that bare JSON body; returning a
 * {@link Raw} answers with its bytes; throwing {@link ApiException} answers 400 (or 300 for a
 * {@link Redirection}).
 */
public interface Route {
    Object handle(Req req) throws Exception;
}
