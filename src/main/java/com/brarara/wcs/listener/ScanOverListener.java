/*
 * Single callback with no arguments, named for signalling that a scan is over.
 */
package com.brarara.wcs.listener;

public interface ScanOverListener {
    void scanOver();
}
