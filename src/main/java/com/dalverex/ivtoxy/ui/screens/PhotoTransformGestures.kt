/*
 * Runs the transform-gesture detector inside a pointer-input block and feeds every zoom and pan
 * event to PhotoTransformAction, which updates the shared scale and offset state.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

private suspend fun PointerInputScope.detectPhotoTransforms(
    photoScale: MutableState<Float>,
    photoOffset: MutableState<Offset>,
) {
    detectTransformGestures(
        onGesture = PhotoTransformAction(
            photoScale = photoScale,
            photoOffset = photoOffset,
        ),
    )
}
