/*
 * Runs each bitmap through detection supplied by a subclass and reports the outcome to subclass
 * callbacks. process stores the bitmap and wraps it in an InputImage. The Task's success and
 * failure listeners are dispatched through a scoped executor built on the main-thread executor, so
 * results arrive on the main thread. stop shuts that executor down.
 */
package com.brarara.wcs.scanv3.camera

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskExecutors
import com.google.mlkit.vision.common.InputImage
import com.brarara.wcs.scanv3.ScopedExecutor

abstract class ImageProcessorBase<T> : ImageProcessor {
    private val executor = ScopedExecutor(TaskExecutors.MAIN_THREAD)
    private var selectBitmap: Bitmap? = null

    @Synchronized
    override fun process(bitmap: Bitmap) {
        this.selectBitmap = bitmap
        processSelectImage(bitmap)
    }

    @Synchronized
    private fun processSelectImage(bitmap: Bitmap) {
        // Rotation is passed as 0 degrees, so the bitmap must already be upright.
        val image = InputImage.fromBitmap(bitmap, 0)
        val startMs = SystemClock.elapsedRealtime()
        detectInImage(image)
            .addOnSuccessListener(executor) { results ->
                val currentLatency = SystemClock.elapsedRealtime() - startMs
                Log.d(TAG, "Latency is: $currentLatency")
                this@ImageProcessorBase.onSuccess(results)
            }
            .addOnFailureListener(executor
            ) { e -> onFailure(e) }
    }

    override fun stop() {
        executor.shutdown()
    }

    protected abstract fun detectInImage(image: InputImage): Task<T>

    protected abstract fun onFailure(e: Exception)

    protected abstract fun onSuccess(results: T)

    companion object {
        private const val TAG = "ImageProcessorBase"
    }
}
