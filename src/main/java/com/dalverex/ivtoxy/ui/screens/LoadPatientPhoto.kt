/*
 * A suspend lambda object that loads the log's image as a bitmap and writes both the result and an
 * error flag into two Compose states.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.TherapySessionLog
import kotlinx.coroutines.CoroutineScope

private class LoadPatientPhoto(private val log: TherapySessionLog, private val photoBitmapState: MutableState<Bitmap?>, private val photoLoadErrorState: MutableState<Boolean>) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val bmp = loadOrientedBitmap(log.imagePath, 800)
        photoBitmapState.value = bmp
        // A null bitmap sets the error flag to true and a successful load resets it to false, so a
        // later successful load clears an earlier error.
        photoLoadErrorState.value = bmp == null
    }
}
