/*
 * Listens for pinch and drag gestures and passes each event to photoTransformHandler, which
 * updates the shared scale and offset states.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

suspend fun PointerInputScope.detectPhotoTransform(
    photoScale: androidx.compose.runtime.MutableState<Float>,
    photoOffset: androidx.compose.runtime.MutableState<Offset>
) {
    detectTransformGestures(onGesture = photoTransformHandler(photoScale, photoOffset))
}
