/*
 * Shows one local photo over the whole screen on black. LoadFullBitmapAction decodes it (at most
 * 1200 px), TransformGestureBlock handles pinch zoom and panning, and DoubleTapToggle switches
 * between 1x and 2.5x on a double tap. The close button or the back key calls onDismiss.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * The bitmap, zoom and pan are remembered per file, so opening another photo starts unzoomed.
 */
@Composable
fun FullscreenPhotoViewer(filePath: String, onDismiss: () -> Unit) {
    val fullBitmap = remember(filePath) { mutableStateOf<Bitmap?>(null) }
    // True once the decode has finished, so a failed load can be told apart from one in progress.
    val loaded = remember(filePath) { mutableStateOf(false) }
    val scale = remember(filePath) { mutableStateOf(1f) }
    val offset = remember(filePath) { mutableStateOf(Offset.Zero) }

    LaunchedEffect(filePath) {
        LoadFullBitmapAction(filePath, fullBitmap)()
        loaded.value = true
    }

    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .pointerInput(filePath) { with(TransformGestureBlock(scale, offset)) { invoke() } }
                .pointerInput(filePath) { detectTapGestures(onDoubleTap = DoubleTapToggle(scale, offset)) },
            contentAlignment = Alignment.Center
        ) {
            val bmp = fullBitmap.value
            if (bmp != null) {
                Image(
                    bitmap = bmp.asImageBitmap(),
                    contentDescription = "Full screen photo",
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer(
                            scaleX = scale.value,
                            scaleY = scale.value,
                            translationX = offset.value.x,
                            translationY = offset.value.y
                        ),
                    contentScale = ContentScale.Fit
                )
            } else if (loaded.value) {
                Text("Photo could not be loaded.", color = Color.White)
            }
            IconButton(
                onClick = onDismiss,
                modifier = Modifier.align(Alignment.TopEnd).padding(8.dp)
            ) {
                Icon(Icons.Default.Close, contentDescription = "Close", tint = Color.White)
            }
        }
    }
}
