/*
 * Renders the body of one therapy-session card from a TherapySessionLog: a header with the date
 * and duration, a row of clinical readings, and optional BMI, protocol, photo, video and remarks
 * sections that appear only when their data is present. The class has a composable ColumnScope
 * invoke, so card content runs an instance with with(instance) { invoke() }. Photo and video
 * files are checked for existence and non-zero size during composition,
 * then decoded on the IO dispatcher inside LaunchedEffect blocks whose results flow back through
 * remembered state. Tapping the photo writes its path into the shared fullscreenPhotoPath state,
 * while tapping the video hands the file to an external player through a FileProvider URI built
 * from context.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.dalverex.ivtoxy.data.TherapySessionLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Holds the log to draw, the mutable state that receives a photo path on tap, and the context used
 * to build the video URI and start the viewer activity. Because log is a constructor value rather
 * than Compose state, showing a different log needs a different instance.
 */
internal class PatientVitalsCardContent(
    private val log: TherapySessionLog,
    private val fullscreenPhotoPath: MutableState<String?>,
    private val context: Context,
) {
    /**
     * Each optional section below starts with the same light divider with 10dp vertical padding.
     * The whole section, divider included, is skipped when its data is missing, so an otherwise
     * empty log shows only the header and the readings row.
     */
    @Composable
    operator fun ColumnScope.invoke() {
            Column(modifier = Modifier.padding(14.dp)) {

                // Header: Visit date + session duration
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // The date string is shown exactly as stored, with no parsing or reformatting
                    // here.
                    Text(
                        text = log.date,
                        fontSize = 14.sp,
                        color = Color(0xFF37474F),
                        fontWeight = FontWeight.Bold
                    )
                    // A zero or negative duration hides the minutes label. A log with
                    // durationMinutes 0 shows the date alone, while 45 shows "45 min", pushed to
                    // the right edge by SpaceBetween.
                    if (log.durationMinutes > 0) {
                        Text(
                            text = "${log.durationMinutes} min",
                            fontSize = 12.sp,
                            color = Color.Gray
                        )
                    }
                }

                // This divider and the readings row below are always drawn, whichever fields the
                // log fills.
                HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = Color(0xFFF0F0F0))

                // Combined Clinical Status Grid
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.Top
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Pain", fontSize = 10.sp, color = Color.Gray)
                        // Pain above 5 turns red: a reading of 6 shows "6/10" in red, while 5
                        // stays black. None of the other readings has a colour threshold.
                        Text(
                            "${log.painLevel}/10",
                            fontSize = 14.sp,
                            color = if (log.painLevel > 5) Color.Red else Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Mobility", fontSize = 10.sp, color = Color.Gray)
                        Text(
                            "${log.mobilityLevel}/10",
                            fontSize = 14.sp,
                            color = Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("SpO2", fontSize = 10.sp, color = Color.Gray)
                        Text("${log.spo2}%", fontSize = 14.sp, color = Color.Black, fontWeight = FontWeight.Bold)
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("ROM", fontSize = 10.sp, color = Color.Gray)
                        Text(
                            "${log.romScore}/10",
                            fontSize = 14.sp,
                            color = Color.Black,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("BP", fontSize = 10.sp, color = Color.Gray)
                        // Blood pressure is drawn as systolic over diastolic, so 120 and 80 give
                        // "120/80", in a slightly smaller font than the other readings.
                        Text(
                            "${log.systolicBp}/${log.diastolicBp}",
                            fontSize = 12.sp,
                            color = Color(0xFF333333),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                // Body Parameters & BMI Section
                val bmi = calculateBmi(log.weightKg, log.heightCm)
                // When calculateBmi returns null, the whole BMI row disappears, including its
                // divider, so height and weight are not shown on their own either.
                if (bmi != null) {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = Color(0xFFF0F0F0))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // BMI category colour dot
                        Box(
                            modifier = Modifier
                                .size(14.dp)
                                .clip(CircleShape)
                                .background(bmiColor(bmi))
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        // bmiColor is applied to both the dot and the label, so they always match.
                        // "%.1f" rounds to one decimal, turning 22.857 into "22.9", and uses the
                        // device's default locale for the decimal separator.
                        Text(
                            text = "BMI: ${"%.1f".format(bmi)} (${bmiCategory(bmi)})",
                            fontSize = 13.sp,
                            color = bmiColor(bmi),
                            fontWeight = FontWeight.Bold
                        )
                        // The weighted spacer takes all leftover width, pushing the height and
                        // weight text to the row's right edge.
                        Spacer(modifier = Modifier.weight(1f))
                        // Height comes first and weight second, each passed through fmtBodyNum,
                        // joined by a bullet.
                        Text(
                            text = "${fmtBodyNum(log.heightCm)} cm • ${fmtBodyNum(log.weightKg)} kg",
                            fontSize = 12.sp,
                            color = Color.Gray
                        )
                    }
                }

                // Protocol
                if (log.treatmentProtocol.isNotBlank()) {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = Color(0xFFF0F0F0))
                    // The label and the protocol are two separate Texts in the parent Column, so
                    // the protocol starts on its own line below the label rather than after it.
                    Text("Protocol: ", fontSize = 12.sp, color = Color(0xFF00796B), fontWeight = FontWeight.SemiBold)
                    Text(log.treatmentProtocol, fontSize = 12.sp, color = Color(0xFF333333))
                }

                // Photo Display Section
                if (log.imagePath.isNotBlank() && File(log.imagePath).exists() && File(log.imagePath).length() > 0) {
                    // The guard above requires a non-blank path, an existing file and a length
                    // above zero. An empty placeholder file therefore never reaches the decoder
                    // and produces no photo section at all.
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = Color(0xFFF0F0F0))
                    Text("📷 Photo Attached", fontSize = 12.sp, color = Color(0xFF2E7D32), fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(4.dp))
                    // Both states are keyed on imagePath, so a new path resets them to null and
                    // false. The card then falls back to "Loading photo..." until the new decode
                    // finishes.
                    var photoBitmap by remember(log.imagePath) { mutableStateOf<Bitmap?>(null) }
                    var photoLoadError by remember(log.imagePath) { mutableStateOf(false) }
                    // Because the effect is keyed on the same path, it is cancelled and restarted
                    // when imagePath changes. Otherwise it runs once per path, not on every
                    // recomposition.
                    LaunchedEffect(log.imagePath) {
                        // Decode the photo off the main thread
                        val decoded = withContext(Dispatchers.IO) {
                            try {
                                // The file is decoded at its stored resolution with no sampling.
                                // decodeFile returns null for data it cannot decode, and that null
                                // is treated the same as a thrown exception.
                                BitmapFactory.decodeFile(log.imagePath)
                            } catch (e: Exception) {
                                null
                            }
                        }
                        // These writes happen after withContext returns, back in the effect's own
                        // context. Changing the state triggers a recomposition of the card with
                        // the result.
                        photoBitmap = decoded
                        photoLoadError = decoded == null
                    }
                    // The card is clickable in every state, loading and error included. A tap
                    // always publishes the path to fullscreenPhotoPath, even when no bitmap is
                    // shown.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 2.dp)
                            .clickable { fullscreenPhotoPath.value = log.imagePath },
                        shape = RoundedCornerShape(10.dp),
                        elevation = CardDefaults.cardElevation(2.dp)
                    ) {
                        // Copying the delegated state into a local lets the null check smart-cast
                        // it for the Image call.
                        val bitmap = photoBitmap
                        // There are three states. A present bitmap shows the photo scaled to the
                        // card's width, an error shows a failure message, and neither means the
                        // decode is still running.
                        if (bitmap != null) {
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = "Session Photo",
                                modifier = Modifier.fillMaxWidth(),
                                contentScale = ContentScale.FillWidth
                            )
                        } else if (photoLoadError) {
                            Text("Unable to load photo", modifier = Modifier.padding(12.dp), fontSize = 12.sp, color = Color.Gray)
                        } else {
                            Text("Loading photo...", modifier = Modifier.padding(12.dp), fontSize = 12.sp, color = Color.Gray)
                        }
                    }
                }

                // Video Display Section
                if (log.videoPath.isNotBlank() && File(log.videoPath).exists() && File(log.videoPath).length() > 0) {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = Color(0xFFF0F0F0))
                    Text("🎬 Video Attached", fontSize = 12.sp, color = Color(0xFF2E7D32), fontWeight = FontWeight.SemiBold)
                    Spacer(modifier = Modifier.height(4.dp))
                    // Thumbnail state follows the same pattern as the photo: it is keyed on
                    // videoPath, so a new path resets it to the loading state.
                    var thumbnailBitmap by remember(log.videoPath) { mutableStateOf<Bitmap?>(null) }
                    var videoLoadError by remember(log.videoPath) { mutableStateOf(false) }
                    LaunchedEffect(log.videoPath) {
                        // Extract the first frame as a thumbnail off the main thread
                        val frame = withContext(Dispatchers.IO) {
                            val retriever = MediaMetadataRetriever()
                            try {
                                retriever.setDataSource(log.videoPath)
                                // This asks for a frame at time zero microseconds. When no frame
                                // can be produced the result is null, which marks the load as
                                // failed just as an exception does.
                                retriever.getFrameAtTime(0)
                            } catch (e: Exception) {
                                null
                            } finally {
                                // release sits in finally, so the retriever is freed on both
                                // success and failure. Its own exception is swallowed so it cannot
                                // escape the IO block once the frame is computed.
                                try {
                                    retriever.release()
                                } catch (e: Exception) {
                                }
                            }
                        }
                        thumbnailBitmap = frame
                        videoLoadError = frame == null
                    }
                    // The fixed 120dp dark box is the tap target whether or not a thumbnail
                    // loaded, so playback is available while loading and after a failure too.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(120.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(Color(0xFF1A1A1A))
                            .clickable {
                                try {
                                    // The authority is the package name plus ".provider". It
                                    // has to match a provider declared for the app whose
                                    // configured paths cover this file; otherwise getUriForFile
                                    // throws and the tap does nothing.
                                    val uri = FileProvider.getUriForFile(
                                        context,
                                        "${context.packageName}.provider",
                                        File(log.videoPath)
                                    )
                                    val intent = Intent(Intent.ACTION_VIEW).apply {
                                        setDataAndType(uri, "video/*")
                                        // The read grant lets the receiving player open the
                                        // content URI without needing storage permission of its
                                        // own.
                                        addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    }
                                    // If no installed app handles video, startActivity throws and
                                    // the catch below swallows it, so the tap gives no visible
                                    // response.
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The Box stacks its children in order: the thumbnail, then a 35 percent
                        // black veil, then the play button. The veil keeps the white button
                        // readable over bright frames.
                        if (thumbnailBitmap != null) {
                            Image(
                                bitmap = thumbnailBitmap!!.asImageBitmap(),
                                contentDescription = "Video Thumbnail",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop
                            )
                            Box(
                                modifier = Modifier
                                    .fillMaxSize()
                                    .background(Color.Black.copy(alpha = 0.35f))
                            )
                        }
                        // The play button is drawn in every state, including while loading and
                        // after a failed extraction.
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
                        // Status text is offset 60dp from the top so it sits below the centred
                        // 52dp play button. Once a thumbnail exists, neither message is shown.
                        if (thumbnailBitmap == null && !videoLoadError) {
                            Text(
                                "Loading thumbnail...",
                                modifier = Modifier.padding(top = 60.dp),
                                color = Color.White.copy(alpha = 0.7f),
                                fontSize = 12.sp
                            )
                        } else if (videoLoadError) {
                            // On failure the message invites a tap, since playback does not depend
                            // on the thumbnail.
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

                // Remarks (only if remarks has content)
                if (log.remarks.isNotBlank()) {
                    HorizontalDivider(modifier = Modifier.padding(vertical = 10.dp), color = Color(0xFFF0F0F0))

                    // Remarks are split into blank-line separated sections
                    val sections = log.remarks.split("\n\n").filter { it.isNotBlank() }

                    // Splitting on a double newline and dropping blank pieces makes extra blank
                    // lines harmless. For example, "Short History: knee pain\n\nPrescription:
                    // rest\n\n\n\nWalk daily" splits into "Short History: knee pain",
                    // "Prescription: rest", "" and "Walk daily", and the empty piece is filtered
                    // out.
                    sections.forEach { section ->
                        when {
                            // Labels match only at the very start of a section and are
                            // case-sensitive. " Prescription:" with a leading space, or
                            // "prescription:", falls through to the generic branch.
                            section.startsWith("Short History:") -> {
                                // After the label is removed, the rest is trimmed. If nothing
                                // remains, as with "Short History:" alone, the section is dropped,
                                // heading included.
                                val content = section.removePrefix("Short History:").trim()
                                if (content.isNotBlank()) {
                                    Text("Short History", fontSize = 13.sp, color = Color(0xFF37474F), fontWeight = FontWeight.SemiBold)
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = Color(0xFFF5F5F5)) {
                                        Text(content, modifier = Modifier.padding(8.dp), fontSize = 12.sp)
                                    }
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                            }
                            // This branch handles its section the same way as Short History, but
                            // with a teal heading and a tinted background.
                            section.startsWith("Prescription:") -> {
                                val content = section.removePrefix("Prescription:").trim()
                                if (content.isNotBlank()) {
                                    Text("📝 Prescription", fontSize = 13.sp, color = Color(0xFF00796B), fontWeight = FontWeight.SemiBold)
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = Color(0xFFE0F2F1)) {
                                        Text(content, modifier = Modifier.padding(8.dp), fontSize = 12.sp)
                                    }
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                            }
                            // The "Home Care:" label is displayed under the longer heading "Home
                            // Care Instructions", on a blue-tinted background.
                            section.startsWith("Home Care:") -> {
                                val content = section.removePrefix("Home Care:").trim()
                                if (content.isNotBlank()) {
                                    Text("💊 Home Care Instructions", fontSize = 13.sp, color = Color(0xFF1565C0), fontWeight = FontWeight.SemiBold)
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = Color(0xFFE3F2FD)) {
                                        Text(content, modifier = Modifier.padding(8.dp), fontSize = 12.sp)
                                    }
                                    Spacer(modifier = Modifier.height(8.dp))
                                }
                            }
                            else -> {
                                // Generic remarks section
                                Surface(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = Color(0xFFF9F9F9)) {
                                    // Unlabelled sections are printed untrimmed, keeping their own
                                    // line breaks. They get a smaller 4dp gap after them than the
                                    // 8dp used for labelled sections.
                                    Text(section, modifier = Modifier.padding(8.dp), fontSize = 12.sp)
                                }
                                Spacer(modifier = Modifier.height(4.dp))
                            }
                        }
                    }
                }
            }
    }
}
