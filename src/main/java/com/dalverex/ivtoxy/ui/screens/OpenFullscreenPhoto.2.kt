/*
 * A callback that copies the log's image path into a shared state each time it is invoked.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.TherapySessionLog

private class OpenFullscreenPhoto(private val log: TherapySessionLog, private val fullscreenPhotoPathState: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        fullscreenPhotoPathState.value = log.imagePath
    }
}
