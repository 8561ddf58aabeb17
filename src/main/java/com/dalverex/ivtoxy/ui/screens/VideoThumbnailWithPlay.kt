/*
 * Shows a video as a 120 dp dark tile: its first frame under a dark veil, with a white play button
 * on top. The whole tile is the tap target, so onClick can open the video while the frame is
 * still loading or after it failed. loadVideoThumbnail reads the frame on the IO dispatcher.
 */
package com.dalverex.ivtoxy.ui.screens

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The frame and the error flag are remembered per path, so a new path starts from the loading
 * state.
 */
@Composable
fun VideoThumbnailWithPlay(videoPath: String, onClick: () -> Unit) {
    val thumbnailBitmap = remember(videoPath) { mutableStateOf<Bitmap?>(null) }
    val videoLoadError = remember(videoPath) { mutableStateOf(false) }
    LaunchedEffect(videoPath) {
        withContext(Dispatchers.IO) { loadVideoThumbnail(videoPath, thumbnailBitmap, videoLoadError) }
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(120.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFF1A1A1A))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        val bmp = thumbnailBitmap.value
        if (bmp != null) {
            Image(
                bitmap = bmp.asImageBitmap(),
                contentDescription = "Video Thumbnail",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.35f)))
        }
        Box(
            modifier = Modifier
                .size(52.dp)
                .clip(CircleShape)
                .background(Color.White.copy(alpha = 0.9f)),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = Icons.Default.PlayArrow,
                contentDescription = "Play Video",
                modifier = Modifier.size(36.dp),
                tint = Color(0xFF00796B)
            )
        }
        // The status text sits below the centred play button and goes once a frame is shown.
        if (bmp == null && !videoLoadError.value) {
            Text(
                "Loading thumbnail...",
                modifier = Modifier.padding(top = 60.dp),
                color = Color.White.copy(alpha = 0.7f),
                fontSize = 12.sp
            )
        } else if (bmp == null) {
            Text(
                "Tap to play video",
                modifier = Modifier.padding(top = 60.dp),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
