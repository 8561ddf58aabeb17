/*
 * Callback that copies the given session log's image path into the shared fullscreen photo path
 * state.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.TherapySessionLog

class OpenFullscreenPhoto(
    private val log: TherapySessionLog,
    private val fullscreenPhotoPath: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        fullscreenPhotoPath.value = log.imagePath
    }
}
