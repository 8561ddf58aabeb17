/*
 * Finishes the follow-up vitals screen: any captured photo or video is offered to the device media
 * library, and one TherapySessionLog is built from the screen's text states and saved through the
 * dao. A toast is then shown and onBack runs. The steps run strictly in order, so if
 * saveSessionLog throws, neither the toast nor onBack is reached.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.Toast
import com.dalverex.ivtoxy.data.TherapySessionLog
import java.io.File

suspend fun saveVitalsAndExit(
    context: Context,
    dao: com.dalverex.ivtoxy.data.AppDao,
    appointment: com.dalverex.ivtoxy.data.Appointment,
    onBack: () -> Unit,
    currentPhotoPath: androidx.compose.runtime.MutableState<String?>,
    currentVideoPath: androidx.compose.runtime.MutableState<String?>,
    pain: androidx.compose.runtime.MutableState<String>,
    mobility: androidx.compose.runtime.MutableState<String>,
    rom: androidx.compose.runtime.MutableState<String>,
    spo2: androidx.compose.runtime.MutableState<String>,
    systolicBp: androidx.compose.runtime.MutableState<String>,
    diastolicBp: androidx.compose.runtime.MutableState<String>,
    heightCm: androidx.compose.runtime.MutableState<String>,
    weightKg: androidx.compose.runtime.MutableState<String>
) {
    // Make captured media visible in the device gallery; failures are ignored
    if (!currentPhotoPath.value.isNullOrBlank()) {
        val photoFile = File(currentPhotoPath.value)
        // A path whose file no longer exists is skipped rather than passed to the media store.
        if (photoFile.exists()) {
            try {
                // The title carries the current epoch millis so it differs between saves; any
                // failure is swallowed so the vitals are still saved.
                MediaStore.Images.Media.insertImage(context.contentResolver, currentPhotoPath.value, "IVT-OXY_Photo_${System.currentTimeMillis()}", "IVT-OXY Session Photo")
            } catch (e: Exception) {}
        }
    }
    
    if (!currentVideoPath.value.isNullOrBlank()) {
        val videoFile = File(currentVideoPath.value)
        if (videoFile.exists()) {
            try {
                // The media scanner is asked to index the existing video file in place, and errors
                // are ignored.
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)))
            } catch (e: Exception) {
            }
        }
    }

    // Unparseable fields fall back to 0. For example, "72" gives 72, but "72 " with a trailing
    // space, or "98.5" in an Int field, gives 0, while "170.5" gives heightCm 170.5f. Media paths
    // are stored as they are, even when blank, and a missing one as blank.
    dao.saveSessionLog(
        TherapySessionLog(
            patientId = appointment.patientId,
            date = appointment.date,
            treatmentProtocol = "Follow-up Vitals",
            durationMinutes = 0,
            painLevel = pain.value.toIntOrNull() ?: 0,
            mobilityLevel = mobility.value.toIntOrNull() ?: 0,
            spo2 = spo2.value.toIntOrNull() ?: 0,
            romScore = rom.value.toIntOrNull() ?: 0,
            systolicBp = systolicBp.value.toIntOrNull() ?: 0,
            diastolicBp = diastolicBp.value.toIntOrNull() ?: 0,
            heightCm = heightCm.value.toFloatOrNull() ?: 0f,
            weightKg = weightKg.value.toFloatOrNull() ?: 0f,
            remarks = "Follow-up vitals for ${appointment.date}",
            imagePath = currentPhotoPath.value ?: "",
            videoPath = currentVideoPath.value ?: ""
        )
    )
    Toast.makeText(context, "Vitals Updated!", Toast.LENGTH_SHORT).show()
    onBack()
}
