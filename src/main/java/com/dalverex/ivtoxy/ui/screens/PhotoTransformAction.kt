/*
 * Applies each pinch-zoom and pan step to shared scale and offset state, keeping the scale between
 * 1x and 5x. The rotation and centroid arguments are ignored.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import kotlin.ranges.coerceIn

internal class PhotoTransformAction(
    private val photoScale: MutableState<Float>,
    private val photoOffset: MutableState<Offset>,
) : (Offset, Offset, Float, Float) -> Unit {
    override fun invoke(centroid: Offset, pan: Offset, zoom: Float, rotation: Float) {
        // Zoom is a factor for each event, so it multiplies the running scale. For example, 4 ×
        // 1.5 = 6, which is clamped to 5.
        photoScale.value = (photoScale.value * zoom).coerceIn(1f, 5f)

        // Panning only applies while zoomed in; otherwise the photo is re-centred.
        if (photoScale.value > 1f) {
            photoOffset.value = Offset(
                photoOffset.value.x + pan.x,
                photoOffset.value.y + pan.y,
            )
        } else {
            photoOffset.value = Offset.Zero
        }
    }
}
