/*
 * Draws a round patient avatar: the given photo when there is one, otherwise the first letter of
 * the patient's name on a tinted circle. A tap hands the photo path (null when there is none) to
 * the caller.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.PatientProfile
import java.util.Locale

/**
 * [size] is the diameter in dp; the initial letter scales with it.
 */
@Composable
fun PatientAvatar(
    patient: PatientProfile,
    imagePath: String?,
    size: Int,
    onClick: (String?) -> Unit
) {
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .clickable { onClick(imagePath) },
        contentAlignment = Alignment.Center
    ) {
        if (imagePath != null) {
            LocalPhotoThumbnail(imagePath, Modifier.fillMaxSize(), ContentScale.Crop)
        } else {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color(0xFF00796B).copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = patient.name.take(1).uppercase(Locale.ROOT),
                    fontSize = (size * 0.4f).sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF00796B)
                )
            }
        }
    }
}
