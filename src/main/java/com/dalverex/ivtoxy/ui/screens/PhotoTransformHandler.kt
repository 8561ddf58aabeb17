package com.dalverex.ivtoxy.ui.screens

import androidx.compose.ui.geometry.Offset

// Zooms the photo between 1x and 5x; panning only applies while zoomed in
fun photoTransformHandler(
    photoScale: androidx.compose.runtime.MutableState<Float>,
    photoOffset: androidx.compose.runtime.MutableState<Offset>
): (Offset, Offset, Float, Float) -> Unit = { _, pan, zoom, _ ->
    photoScale.value = (photoScale.value * zoom).coerceIn(1f, 5f)
    if (photoScale.value > 1f) photoOffset.value = Offset(photoOffset.value.x + pan.x, photoOffset.value.y + pan.y)
    else photoOffset.value = Offset.Zero
}
