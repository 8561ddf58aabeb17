/*
 * Decodes a local image file, downsampled for fullscreen display, and publishes the bitmap and an
 * error flag into shared Compose state. load first reads only the dimensions, then decodes again
 * with a sample size.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.compose.runtime.MutableState

class FullscreenLocalPhotoLoader(
    private val imagePath: String,
    private val bitmap: MutableState<Bitmap?>,
    private val loadError: MutableState<Boolean>
) {
    suspend fun load() {
        try {
            // Read only the image bounds first to choose a sample size
            val options = BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            BitmapFactory.decodeFile(imagePath, options)

            val targetWidth = 1200
            val scale = if (options.outWidth > targetWidth) {
                // Integer division: a 3000 px wide image gives 2, one 2300 px wide gives 1.
                options.outWidth / targetWidth
            } else {
                1
            }

            val opts = BitmapFactory.Options().apply {
                inSampleSize = scale
            }
            bitmap.value = BitmapFactory.decodeFile(imagePath, opts)
            // A null decode result counts as a failure, just like an exception.
            loadError.value = bitmap.value == null
        } catch (e: Exception) {
            loadError.value = true
            bitmap.value = null
        }
    }
}
