/*
 * Transform-gesture callback that multiplies each zoom into the shared scale and adds each pan to
 * the shared offset; centroid and rotation are ignored.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

class FullscreenPhotoTransform(
    private val scale: MutableState<Float>,
    private val offset: MutableState<Offset>
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        scale.value = (scale.value * zoom).coerceIn(1f, 5f)
        // Panning applies only when zoomed in; at 1x the offset snaps back to zero.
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
