/*
 * Shows a small, downsampled image of a local photo file. LocalPhotoThumbnailLoader decodes it
 * when the path first appears or changes; until then a grey box holds the place, and a file that
 * cannot be decoded shows a broken-image icon.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BrokenImage
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale

/**
 * The bitmap and error states are remembered per path, so a new path starts from the placeholder.
 */
@Composable
fun LocalPhotoThumbnail(
    path: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    val bitmap = remember(path) { mutableStateOf<Bitmap?>(null) }
    val loadError = remember(path) { mutableStateOf(false) }
    LaunchedEffect(path) {
        LocalPhotoThumbnailLoader(path, bitmap, loadError).load()
    }
    val bmp = bitmap.value
    if (bmp != null) {
        Image(
            bitmap = bmp.asImageBitmap(),
            contentDescription = "Patient photo",
            modifier = modifier,
            contentScale = contentScale
        )
    } else {
        Box(modifier = modifier.background(Color(0xFFEEEEEE)), contentAlignment = Alignment.Center) {
            if (loadError.value) {
                Icon(Icons.Default.BrokenImage, contentDescription = "Photo unavailable", tint = Color.Gray)
            }
        }
    }
}
