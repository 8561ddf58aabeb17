/*
 * Double-tap handler that switches between zoomed and unzoomed views, using the same scale and
 * offset state as the pinch handler.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Toggles between 2.5x zoom and the unzoomed, centered view. */
internal class DoubleTapToggle(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : (Offset) -> Unit {
    override fun invoke(tapPosition: Offset) {
        if (scale.value > 1f) {
            scale.value = 1f
            offset.value = Offset.Zero
        } else {
            // Zooming in leaves the offset unchanged.
            scale.value = 2.5f
        }
    }
}
