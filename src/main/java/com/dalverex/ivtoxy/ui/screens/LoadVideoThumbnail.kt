/*
 * Reads the first sync frame of a video file into a Compose state and flags failure through a
 * second state.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever

import androidx.compose.runtime.MutableState

/**
 * Loads a thumbnail bitmap from a video file.
 */
internal fun loadVideoThumbnail(
    videoPath: String,
    thumbnailBitmap: MutableState<Bitmap?>,
    loadError: MutableState<Boolean>
) {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(videoPath)
        // Get frame at 0 microseconds (first frame)
        val bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        // A null frame sets the error flag but leaves any earlier bitmap in place.
        if (bitmap != null) {
            thumbnailBitmap.value = bitmap
            loadError.value = false
        } else {
            loadError.value = true
        }
    } catch (e: Exception) {
        // Any exception sets the error flag and clears the bitmap.
        loadError.value = true
        thumbnailBitmap.value = null
    } finally {
        // Freed on success and failure alike; its own exception is swallowed.
        try {
            retriever.release()
        } catch (e: Exception) {
        }
    }
}
