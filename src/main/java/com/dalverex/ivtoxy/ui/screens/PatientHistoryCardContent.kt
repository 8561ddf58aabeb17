/*
 * Renders one therapy session log as the body of a history card. It draws a header with the date,
 * duration and edit button, then a row of vitals, then optional BMI, protocol, photo, video and
 * remarks blocks, each shown only when its data is present. The class writes to two MutableState
 * holders supplied by the caller: tapping edit stores the log in sessionToEdit, and tapping the
 * thumbnail stores the image path in fullscreenPhotoPath, so the surrounding screen reacts by
 * reading those states. The Context is used only to launch a video viewer or show a toast. Remarks
 * text is parsed again on every composition into sections split by blank lines and points split by
 * " | ".
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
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
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import com.dalverex.ivtoxy.data.TherapySessionLog
import java.io.File

/**
 * Holds no state of its own, and each instance draws the card for exactly one log. The two
 * MutableState parameters are only written on tap, never read here.
 */
internal class PatientHistoryCardContent(
    private val log: TherapySessionLog,
    private val sessionToEdit: MutableState<TherapySessionLog?>,
    private val fullscreenPhotoPath: MutableState<String?>,
    private val context: Context
) {
    /**
     * Declared as an operator extension on ColumnScope, so it is invoked from inside a caller's
     * Column with an instance in scope. Everything is drawn inside its own padded Column, and no
     * ColumnScope-specific modifiers are used.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Column(modifier = Modifier.padding(14.dp)) {
            // Header row: date and edit button
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The date string is printed exactly as stored, with no parsing or formatting.
                Text(
                    text = log.date,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    color = Color(0xFF37474F)
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // A duration of zero or less hides the minutes label, but the 6 dp spacer
                    // after it is still emitted, so the gap before the edit button remains.
                    if (log.durationMinutes > 0) {
                        Text("${log.durationMinutes} min", fontSize = 12.sp, color = Color.Gray)
                    }
                    Spacer(Modifier.width(6.dp))
                    // The only effect of this button is assigning the log to sessionToEdit;
                    // whoever observes that state decides what editing looks like.
                    TextButton(
                        onClick = { sessionToEdit.value = log },
                        contentPadding = PaddingValues(horizontal = 8.dp)
                    ) { Text("✏️", fontSize = 16.sp) }
                }
            }

            // The same divider style is repeated inside every optional block rather than between
            // blocks, so a hidden block leaves no stray divider.
            HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Color(0xFFF0F0F0))

            // Vitals row
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.Top
            ) {
                // Each vital is a label-over-value column, and SpaceAround spreads the five
                // columns evenly across the card width.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Pain", color = Color.Gray, fontSize = 10.sp)
                    // Pain above 5 turns red, so 6/10 shows red while 5/10 stays black. No other
                    // vital has a threshold colour.
                    Text(
                        "${log.painLevel}/10",
                        fontWeight = FontWeight.Bold, fontSize = 13.sp,
                        color = if (log.painLevel > 5) Color.Red else Color.Black
                    )
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("Mobility", color = Color.Gray, fontSize = 10.sp)
                    // Values are printed as stored, with a fixed "/10" suffix. Nothing is clamped,
                    // so a stored 12 would show as "12/10".
                    Text("${log.mobilityLevel}/10", fontWeight = FontWeight.Bold, fontSize = 13.sp, color = Color.Black)
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("SpO2", color = Color.Gray, fontSize = 10.sp)
                    Text("${log.spo2}%", fontWeight = FontWeight.Bold, fontSize = 13.sp, color = Color.Black)
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("ROM", color = Color.Gray, fontSize = 10.sp)
                    Text("${log.romScore}/10", fontWeight = FontWeight.Bold, fontSize = 13.sp, color = Color.Black)
                }
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("BP", color = Color.Gray, fontSize = 10.sp)
                    // Systolic is shown over diastolic, for example 120 and 80 render as "120/80".
                    Text(
                        "${log.systolicBp}/${log.diastolicBp}",
                        fontWeight = FontWeight.Bold, fontSize = 12.sp,
                        color = Color(0xFF333333)
                    )
                }
            }

            // BMI Summary Row
            val cardBmi = calculateBmi(log.weightKg, log.heightCm)
            // calculateBmi returns a nullable value. When it is null, the divider, the coloured
            // dot and both texts are all skipped.
            if (cardBmi != null) {
                HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Color(0xFFF0F0F0))
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    // A 10 dp circle filled with the colour bmiColor returns for this BMI value.
                    Box(Modifier.size(10.dp).clip(CircleShape).background(bmiColor(cardBmi)))
                    Spacer(Modifier.width(6.dp))
                    // "%.1f" rounds to one decimal, so 24.96 displays as "25.0". Kotlin's
                    // String.format uses the default locale, so the decimal separator follows the
                    // device language.
                    Text("BMI: ${"%.1f".format(cardBmi)} (${bmiCategory(cardBmi)})", fontWeight = FontWeight.SemiBold, fontSize = 12.sp, color = Color(0xFF333333))
                    Spacer(Modifier.width(8.dp))
                    Text("${fmtBodyNum(log.heightCm)} cm • ${fmtBodyNum(log.weightKg)} kg", color = Color.Gray, fontSize = 11.sp)
                }
            }

            // Treatment Protocol
            if (log.treatmentProtocol.isNotBlank()) {
                // Shown only when the protocol has non-whitespace text. The label and body are
                // separate Texts in the outer Column, so the body sits below "Protocol: ", not
                // beside it.
                HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Color(0xFFF0F0F0))
                Text("Protocol: ", fontWeight = FontWeight.SemiBold, fontSize = 12.sp, color = Color(0xFF00796B))
                Text(log.treatmentProtocol, fontSize = 12.sp, color = Color(0xFF333333))
            }

            // Photo section
            if (log.imagePath.isNotBlank()) {
                // A blank path is rejected before a File is built. The exists and length checks
                // then hide the whole section, divider included, when the file is missing or
                // empty.
                val imgFile = File(log.imagePath)
                if (imgFile.exists() && imgFile.length() > 0) {
                    HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Color(0xFFF0F0F0))
                    Text("📷 Photo Attached", fontWeight = FontWeight.SemiBold, fontSize = 12.sp, color = Color(0xFF2E7D32))
                    Spacer(Modifier.height(4.dp))
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Tapping the 100×80 dp thumbnail publishes the image path to
                        // fullscreenPhotoPath. The full-screen display is done by whoever reads
                        // that state.
                        Card(
                            modifier = Modifier
                                .width(100.dp)
                                .height(80.dp)
                                .clickable { fullscreenPhotoPath.value = log.imagePath },
                            shape = RoundedCornerShape(8.dp),
                            elevation = CardDefaults.cardElevation(2.dp)
                        ) {
                            Box(Modifier.fillMaxSize()) {
                                // Keyed on the path, so the file is decoded once and the bitmap is
                                // reused across recompositions, decoding again only when the path
                                // changes. BitmapFactory.decodeFile returns null for data it
                                // cannot decode, and the ImageView then shows nothing while the
                                // card still appears.
                                val bmp = remember(log.imagePath) {
                                    android.graphics.BitmapFactory.decodeFile(log.imagePath)
                                }
                                // A platform ImageView hosts the android.graphics.Bitmap directly.
                                // The factory runs when the view is created, and CENTER_CROP fills
                                // the box, cropping whatever overflows. update sets the bitmap
                                // again whenever it changes.
                                androidx.compose.ui.viewinterop.AndroidView(
                                    factory = { viewContext ->
                                        android.widget.ImageView(viewContext).apply {
                                            scaleType = android.widget.ImageView.ScaleType.CENTER_CROP
                                            setImageBitmap(bmp)
                                        }
                                    },
                                    update = { it.setImageBitmap(bmp) },
                                    modifier = Modifier.fillMaxSize()
                                )
                            }
                        }
                        Spacer(Modifier.width(10.dp))
                        Text("Tap to view full screen", fontSize = 10.sp, color = Color(0xFF9E9E9E))
                    }
                }
            }

            // Video section
            if (log.videoPath.isNotBlank()) {
                // The same existence and non-empty checks as the photo decide whether the video
                // section appears at all.
                val videoFile = File(log.videoPath)
                if (videoFile.exists() && videoFile.length() > 0) {
                    HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Color(0xFFF0F0F0))
                    Text("🎬 Video Attached", fontWeight = FontWeight.SemiBold, fontSize = 12.sp, color = Color(0xFF2E7D32))
                    Spacer(Modifier.height(4.dp))
                    VideoThumbnailWithPlay(log.videoPath) {
                        val videoIntent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                            setDataAndType(
                                FileProvider.getUriForFile(context, "${context.packageName}.provider", videoFile),
                                "video/*"
                            )
                            // Assigning flags replaces any existing flags with this single
                            // read-permission grant.
                            flags = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
                        }
                        // startActivity throws ActivityNotFoundException when no app handles the
                        // intent. Catching Exception covers that and any other launch failure,
                        // showing a short toast instead of crashing.
                        try {
                            context.startActivity(videoIntent)
                        } catch (e: Exception) {
                            android.widget.Toast.makeText(
                                context,
                                "No video player.",
                                android.widget.Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            }

            // Structured Remarks
            if (log.remarks.isNotBlank()) {
                HorizontalDivider(Modifier.padding(vertical = 8.dp), color = Color(0xFFF0F0F0))
                // Remarks are split into sections on a blank line ("\n\n"), and whitespace-only
                // sections are dropped. For example, "Short History: fell | knee pain\n\nHome
                // Care: → ice" yields two sections, each dispatched below by its leading prefix.
                val sections = log.remarks.split("\n\n").filter { it.isNotBlank() }
                sections.forEach { section ->
                    when {
                        // The prefix match is case-sensitive and must be at the very start. A
                        // section beginning with an extra newline or space falls through to the
                        // else branch and is shown without a heading.
                        section.startsWith("Short History:") -> {
                            val content = section.removePrefix("Short History:").trim()
                            // If nothing follows the prefix, the section renders nothing at all,
                            // not even its title.
                            if (content.isNotBlank()) {
                                Text("Short History", fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Color(0xFF37474F))
                                Spacer(Modifier.height(4.dp))
                                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = Color(0xFFF5F5F5)) {
                                    Column(Modifier.padding(10.dp)) {
                                        // Points are split on " | " with spaces on both sides, so
                                        // "fell | knee pain" gives two bullets while "fell|knee
                                        // pain" stays a single point.
                                        content.split(" | ").filter { it.isNotBlank() }.forEach { point ->
                                            Row(verticalAlignment = Alignment.Top) {
                                                Text("•", color = Color(0xFF1A237E), fontSize = 12.sp, modifier = Modifier.padding(end = 6.dp))
                                                Text(point, color = Color(0xFF303F9F), fontSize = 12.sp)
                                            }
                                        }
                                    }
                                }
                                Spacer(Modifier.height(8.dp))
                            }
                        }
                        section.startsWith("Prescription:") -> {
                            val content = section.removePrefix("Prescription:").trim()
                            if (content.isNotBlank()) {
                                Text("📝 Prescription", fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Color(0xFF00796B))
                                Spacer(Modifier.height(4.dp))
                                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = Color(0xFFE0F2F1)) {
                                    Column(Modifier.padding(10.dp)) {
                                        // Prescription points are grouped under header lines. For
                                        // "→ Diagnosis: sprain | → rest | → ice | → Tests: X-ray",
                                        // the leading "→ " is stripped and the result is
                                        // ("Diagnosis: sprain", "rest | ice") followed by ("Tests:
                                        // X-ray", "").
                                        val lines = content.split(" | ").filter { it.isNotBlank() }
                                        val grouped = mutableListOf<Pair<String, String>>()
                                        for (i in lines.indices) {
                                            val clean = lines[i].removePrefix("→ ").trim()
                                            // Only these three prefixes start a new group. A
                                            // repeated header, such as a second "Tests:", starts a
                                            // second group rather than merging with the first.
                                            if (clean.startsWith("Diagnosis:") || clean.startsWith("Tests:") || clean.startsWith("Advice:")) {
                                                grouped.add(clean to "")
                                            } else {
                                                // Any other line is appended to the detail of the
                                                // latest group, joined with " | ". If no group
                                                // exists yet, the line becomes its own title, so "a
                                                // | b" with no header gives ("a", "b").
                                                val lastIdx = grouped.lastIndex
                                                if (lastIdx >= 0) {
                                                    val prev = grouped[lastIdx]
                                                    grouped[lastIdx] = prev.first to (if (prev.second.isBlank()) clean else "${prev.second} | $clean")
                                                } else grouped.add(clean to "")
                                            }
                                        }
                                        // Each group renders its title as a bullet, with any
                                        // detail lines as indented sub-points below it.
                                        grouped.forEach { (title, detail) ->
                                            Row(verticalAlignment = Alignment.Top) {
                                                Text("•", color = Color(0xFF1565C0), fontSize = 11.sp, modifier = Modifier.padding(end = 5.dp))
                                                Column {
                                                    Text(title, color = Color(0xFF0D47A1), fontSize = 11.sp, fontWeight = FontWeight.Medium)
                                                    if (detail.isNotBlank()) {
                                                        // The detail was built by joining with " | ", so
                                                        // splitting again recovers the individual lines in
                                                        // their original order.
                                                        detail.split(" | ").filter { it.isNotBlank() }.forEach { d ->
                                                            Row(verticalAlignment = Alignment.Top) {
                                                                Text("  ·", color = Color(0xFF1976D2), fontSize = 11.sp, modifier = Modifier.padding(end = 3.dp))
                                                                Text(d, color = Color(0xFF1565C0), fontSize = 11.sp)
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                Spacer(Modifier.height(8.dp))
                            }
                        }
                        section.startsWith("Home Care:") -> {
                            val content = section.removePrefix("Home Care:").trim()
                            if (content.isNotBlank()) {
                                Text("💊 Home Care Instructions", fontWeight = FontWeight.SemiBold, fontSize = 13.sp, color = Color(0xFF1565C0))
                                Spacer(Modifier.height(4.dp))
                                Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = Color(0xFFE3F2FD)) {
                                    Column(Modifier.padding(10.dp)) {
                                        content.split(" | ").filter { it.isNotBlank() }.forEach { point ->
                                            Row(verticalAlignment = Alignment.Top) {
                                                Text("•", color = Color(0xFF2E7D32), fontSize = 11.sp, modifier = Modifier.padding(end = 6.dp))
                                                // Home care points have a leading "→ " stripped
                                                // before display, which Short History points do not.
                                                Text(point.removePrefix("→ ").trim(), color = Color(0xFF1B5E20), fontSize = 11.sp)
                                            }
                                        }
                                    }
                                }
                                Spacer(Modifier.height(8.dp))
                            }
                        }
                        else -> {
                            // A section with no recognised prefix is shown as a plain bullet box
                            // with no heading and a smaller 4 dp trailing gap. Its text is kept
                            // verbatim, including any label of its own.
                            Surface(Modifier.fillMaxWidth(), shape = RoundedCornerShape(6.dp), color = Color(0xFFF9F9F9)) {
                                Column(Modifier.padding(10.dp)) {
                                    section.split(" | ").filter { it.isNotBlank() }.forEach { point ->
                                        Row(verticalAlignment = Alignment.Top) {
                                            Text("•", color = Color(0xFF303F9F), fontSize = 11.sp, modifier = Modifier.padding(end = 5.dp))
                                            Text(point, color = Color(0xFF37474F), fontSize = 11.sp)
                                        }
                                    }
                                }
                            }
                            Spacer(Modifier.height(4.dp))
                        }
                    }
                }
            }
        }
    }
}
