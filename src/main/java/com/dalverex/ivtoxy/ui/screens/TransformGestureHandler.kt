/*
 * Gesture callback that multiplies the stored scale by each zoom step and adds each pan step to
 * the offset.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

/** Pinch zoom: keeps the scale within 1..5 and pans only while zoomed in. */
internal class TransformGestureHandler(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        // Example: scale 4 with zoom 1.5 gives 6, clamped to 5; scale 2 with zoom 0.2 gives 0.4,
        // clamped to 1.
        val newScale = (scale.value * zoom).coerceIn(1f, 5f)
        scale.value = newScale
        if (newScale > 1f) {
            offset.value = Offset(offset.value.x + pan.x, offset.value.y + pan.y)
        } else {
            // At 1x the offset resets, so the image re-centres.
            offset.value = Offset.Zero
        }
    }
}
