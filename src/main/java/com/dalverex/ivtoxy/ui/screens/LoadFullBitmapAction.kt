/*
 * Suspending action to run in a coroutine; each call replaces whatever fullBitmap held with the
 * newly decoded photo.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState

/** Loads the photo for the fullscreen viewer, limited to 1200 px, into the given state. */
internal class LoadFullBitmapAction(
    private val photoPath: String,
    private val fullBitmap: MutableState<Bitmap?>,
) {
    suspend operator fun invoke() {
        // Writing the state makes composables that read fullBitmap recompose.
        fullBitmap.value = loadOrientedBitmap(photoPath, 1200)
    }
}
