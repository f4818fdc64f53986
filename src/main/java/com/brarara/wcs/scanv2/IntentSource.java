package com.brarara.wcs.scanv2;

/**
 * Where the scan request came from. The scanner is only started from inside the app.
 */
enum IntentSource {

    NONE
}
