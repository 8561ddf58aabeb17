/*
 * Wraps detectTransformGestures as a PointerInputScope extension so it can run inside a
 * pointerInput modifier, sharing scale and offset state with the handler.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/** Pointer input block that feeds transform gestures to [TransformGestureHandler]. */
internal class TransformGestureBlock(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) {
    /**
     * Suspends while gestures are tracked; with panZoomLock false rotation is never locked out,
     * though the handler ignores rotation.
     */
    suspend fun PointerInputScope.invoke() {
        detectTransformGestures(
            panZoomLock = false,
            onGesture = TransformGestureHandler(scale, offset)
        )
    }
}
