// Local stand-in for the app's own HTTP server (test side only): replaces the real API host.
package com.brarara.wcs.standin;

/**
 * The endpoints of one area of the API (admin, accounts, tasks...). Each area lives in its own
 * file and adds its routes here; StandInServer lists the groups.
 */
public interface HandlerGroup {
    void register(Router router, Store store);
}
