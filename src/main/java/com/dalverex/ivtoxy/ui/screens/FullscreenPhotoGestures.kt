/*
 * Pointer-input handler that feeds transform gestures into the shared scale and offset state;
 * centroid and rotation are ignored.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

class FullscreenPhotoGestures(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) {
    /**
     * A member extension, so it must be called on a PointerInputScope from within this object's
     * scope.
     */
    suspend fun PointerInputScope.handleGestures() {
        detectTransformGestures { centroid, pan, zoom, rotation ->
            scale.value = (scale.value * zoom).coerceIn(1f, 5f)
            // Scale is clamped to 1 to 5, so 4x times a 1.5 zoom gives 5; at 1x the offset resets.
            if (scale.value > 1f) {
                offset.value = Offset(
                    x = offset.value.x + pan.x,
                    y = offset.value.y + pan.y
                )
            } else {
                offset.value = Offset.Zero
            }
        }
    }
}
