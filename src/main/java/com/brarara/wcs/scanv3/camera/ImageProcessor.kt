/*
 * Contract for components that receive bitmaps and can later be stopped.
 */
package com.brarara.wcs.scanv3.camera

import android.graphics.Bitmap

interface ImageProcessor {
    fun process(bitmap: Bitmap)
    fun stop()
}
