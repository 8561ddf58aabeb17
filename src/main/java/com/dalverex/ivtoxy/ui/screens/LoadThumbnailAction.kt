/*
 * Loads the session's video thumbnail off the composition and publishes it to Compose state, with
 * a separate flag for when no bitmap could be produced.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.TherapySessionLog

internal class LoadThumbnailAction(
    private val log: TherapySessionLog,
    private val thumbnailBitmap: MutableState<Bitmap?>,
    private val videoLoadError: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        loadVideoThumbnail(log.videoPath, thumbnailBitmap, videoLoadError)
    }
}
