/*
 * Records one therapy session, or direct vitals without an appointment: the chosen protocols (from
 * ProtocolDialog) with the IVT-OXY duration and body area or a manual protocol, the pain, mobility
 * and ROM scores, SpO2, blood pressure, height and weight with the BMI they give, the session
 * duration, short history, prescription notes and home care, and a photo and a video taken with
 * the camera app into the app's files. The state holders are read and written through the
 * SessionFormState helpers and the input filters. Save runs the EditVitalsSaveAction range checks:
 * a failed check shows its message and saves nothing, otherwise the built TherapySessionLog goes to
 * onSave. With an appointment, Update Vitals Only saves the readings through saveVitalsAndExit and
 * leaves the appointment as it is.
 */
package com.dalverex.ivtoxy.ui.screens

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.provider.MediaStore
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.TherapySessionLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Turns the lines of one remarks field into " | "-separated points under its label, the way the
 * session cards read them back; arrow marks each point when the card strips it ("→ "). A field with
 * no text gives no section.
 */
private fun remarksSection(label: String, text: String, arrow: Boolean): String? {
    val points = text.lines().map { it.trim() }.filter { it.isNotBlank() }
    if (points.isEmpty()) return null
    return "$label: " + points.joinToString(" | ") { if (arrow) "→ $it" else it }
}

/**
 * [appointment] is the session's appointment, or null for direct vitals; [patientId] is the patient
 * the log belongs to. The log is dated by the appointment, or today (yyyy-MM-dd) without one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SessionScreen(
    appointment: Appointment?,
    patientId: Long,
    isDirectVitals: Boolean,
    onSave: (TherapySessionLog) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val dao = remember { AppDatabase.getInstance(context).appDao() }
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }

    val pain = remember { mutableStateOf("") }
    val mobility = remember { mutableStateOf("") }
    val rom = remember { mutableStateOf("") }
    val spo2 = remember { mutableStateOf("") }
    val systolicBp = remember { mutableStateOf("") }
    val diastolicBp = remember { mutableStateOf("") }
    val heightCm = remember { mutableStateOf("") }
    val weightKg = remember { mutableStateOf("") }
    val shortHistory = remember { mutableStateOf("") }
    val selectedProtocols = remember { mutableStateOf(setOf<String>()) }
    val showProtocolDialog = remember { mutableStateOf(false) }
    val ivtDuration = remember { mutableStateOf("") }
    val ivtBodyArea = remember { mutableStateOf("") }
    val manualProtocolText = remember { mutableStateOf("") }
    val duration = remember { mutableStateOf("") }
    val notes = remember { mutableStateOf("") }
    val validationError = remember { mutableStateOf("") }
    val homeCareRx = remember { mutableStateOf("") }
    val currentPhotoPath = remember { mutableStateOf<String?>(null) }
    val currentVideoPath = remember { mutableStateOf<String?>(null) }
    val triggerPhotoIntent = remember { mutableStateOf(false) }
    val triggerVideoIntent = remember { mutableStateOf(false) }
    val photoAvailable = remember { mutableStateOf(false) }
    val videoAvailable = remember { mutableStateOf(false) }
    val photoScale = remember { mutableStateOf(1f) }
    val photoOffset = remember { mutableStateOf(Offset.Zero) }

    // A capture counts only when the camera app reports success and the file has content; otherwise
    // the path is dropped.
    val photoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val path = getCurrentPhotoPath(currentPhotoPath)
        val ok = result.resultCode == Activity.RESULT_OK && path != null && File(path).length() > 0
        setPhotoAvailable(photoAvailable, ok)
        if (!ok) setCurrentPhotoPath(currentPhotoPath, null)
    }
    val videoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val path = getCurrentVideoPath(currentVideoPath)
        val ok = result.resultCode == Activity.RESULT_OK && path != null && File(path).length() > 0
        setVideoAvailable(videoAvailable, ok)
        if (!ok) setCurrentVideoPath(currentVideoPath, null)
    }

    // Starts the capture that the trigger flags ask for: a new file in the app's files, shared with
    // the camera app through the FileProvider, and its path kept for the log.
    fun launchCapture() {
        val video = getTriggerVideoIntent(triggerVideoIntent)
        if (!video && !getTriggerPhotoIntent(triggerPhotoIntent)) return
        setTriggerPhotoIntent(triggerPhotoIntent, false)
        setTriggerVideoIntent(triggerVideoIntent, false)
        val stamp = System.currentTimeMillis()
        val file = File(context.filesDir, if (video) "IVT-OXY_Video_$stamp.mp4" else "IVT-OXY_Photo_$stamp.jpg")
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        val intent = Intent(if (video) MediaStore.ACTION_VIDEO_CAPTURE else MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        if (video) {
            setCurrentVideoPath(currentVideoPath, file.absolutePath)
            setVideoAvailable(videoAvailable, false)
        } else {
            setCurrentPhotoPath(currentPhotoPath, file.absolutePath)
            setPhotoAvailable(photoAvailable, false)
            setPhotoScale(photoScale, 1f)
            setPhotoOffset(photoOffset, Offset.Zero)
        }
        try {
            if (video) videoLauncher.launch(intent) else photoLauncher.launch(intent)
        } catch (e: Exception) {
            if (video) setCurrentVideoPath(currentVideoPath, null) else setCurrentPhotoPath(currentPhotoPath, null)
            Toast.makeText(context, "No camera app.", Toast.LENGTH_SHORT).show()
        }
    }

    val cameraPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        if (granted) {
            launchCapture()
        } else {
            setTriggerPhotoIntent(triggerPhotoIntent, false)
            setTriggerVideoIntent(triggerVideoIntent, false)
            Toast.makeText(context, "Camera permission is needed.", Toast.LENGTH_SHORT).show()
        }
    }

    val requestCapture: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCapture()
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    // Short History points are plain, Prescription and Home Care points carry the arrow.
    val remarksText: () -> String = {
        listOfNotNull(
            remarksSection("Short History", getShortHistory(shortHistory), arrow = false),
            remarksSection("Prescription", getNotes(notes), arrow = true),
            remarksSection("Home Care", getHomeCareRx(homeCareRx), arrow = true)
        ).joinToString("\n\n")
    }

    // Both saves run the same range checks on the same field states.
    val checkAndSave: (TherapySessionLog, String, String, (TherapySessionLog) -> Unit) -> Unit = { log, protocol, remarks, save ->
        setValidationError(validationError, "")
        EditVitalsSaveAction(
            onSave = save,
            log = log,
            painLevelState = pain,
            mobilityLevelState = mobility,
            spo2State = spo2,
            romScoreState = rom,
            systolicBpState = systolicBp,
            diastolicBpState = diastolicBp,
            durationMinutesState = duration,
            heightCmState = heightCm,
            weightKgState = weightKg,
            validationErrorState = validationError,
            treatmentProtocolState = mutableStateOf(protocol),
            remarksState = mutableStateOf(remarks),
        )()
    }

    if (getShowProtocolDialog(showProtocolDialog)) {
        ProtocolDialog(
            selectedProtocols = getSelectedProtocols(selectedProtocols),
            onToggle = { proto ->
                val current = getSelectedProtocols(selectedProtocols)
                setSelectedProtocols(selectedProtocols, if (proto in current) current - proto else current + proto)
                setValidationError(validationError, "")
            },
            onDismiss = { setShowProtocolDialog(showProtocolDialog, false) }
        )
    }

    val numberKeys = KeyboardOptions(keyboardType = KeyboardType.Number)
    val decimalKeys = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    val teal = Color(0xFF00796B)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(if (isDirectVitals) "Record Vitals" else "Therapy Session", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = teal)
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            if (appointment != null) {
                Text(appointment.patientName, fontSize = 18.sp, fontWeight = FontWeight.Bold, color = Color(0xFF37474F))
            }
            Text(
                listOf(appointment?.date ?: today, appointment?.time.orEmpty()).filter { it.isNotBlank() }.joinToString(" • "),
                fontSize = 13.sp,
                color = Color.Gray
            )

            // Protocols
            Text("Treatment Protocols", fontWeight = FontWeight.SemiBold, color = teal)
            OutlinedButton(onClick = { setShowProtocolDialog(showProtocolDialog, true) }, modifier = Modifier.fillMaxWidth()) {
                Text("Select Protocols")
            }
            getSelectedProtocols(selectedProtocols).forEach { proto ->
                Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFE0F2F1), modifier = Modifier.fillMaxWidth()) {
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.padding(start = 12.dp)) {
                        Text(
                            protocolLabel(ivtDuration, ivtBodyArea, manualProtocolText, proto),
                            fontSize = 13.sp,
                            modifier = Modifier.weight(1f)
                        )
                        IconButton(onClick = RemoveProtocolAction(proto, selectedProtocols, validationError)) {
                            Icon(Icons.Default.Close, contentDescription = "Remove $proto", tint = Color.Gray)
                        }
                    }
                }
            }
            if ("IVT-OXY Treatment" in getSelectedProtocols(selectedProtocols)) {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = getIvtDuration(ivtDuration),
                        onValueChange = { setIvtDuration(ivtDuration, digitsOnly(it)) },
                        label = { Text("IVT Duration (mins)") }, singleLine = true,
                        keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = getIvtBodyArea(ivtBodyArea),
                        onValueChange = { setIvtBodyArea(ivtBodyArea, it) },
                        label = { Text("Body Area") }, singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
            if ("Other (Type Manually)" in getSelectedProtocols(selectedProtocols)) {
                OutlinedTextField(
                    value = getManualProtocolText(manualProtocolText),
                    onValueChange = { setManualProtocolText(manualProtocolText, it) },
                    label = { Text("Protocol (type manually)") },
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // Scores and vitals
            Text("Clinical Status", fontWeight = FontWeight.SemiBold, color = teal)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = getPain(pain), onValueChange = PainLevelInputFilter(pain),
                    label = { Text("Pain (0-10)") }, singleLine = true,
                    keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                )
                OutlinedTextField(
                    value = getMobility(mobility), onValueChange = MobilityLevelInputFilter(mobility),
                    label = { Text("Mobility (0-10)") }, singleLine = true,
                    keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                )
                OutlinedTextField(
                    value = getRom(rom), onValueChange = RomScoreInputFilter(rom),
                    label = { Text("ROM (0-10)") }, singleLine = true,
                    keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = getSpo2(spo2), onValueChange = Spo2InputFilter(spo2),
                    label = { Text("SpO2 %") }, singleLine = true,
                    keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                )
                OutlinedTextField(
                    value = getSystolicBp(systolicBp), onValueChange = SystolicBpInputFilter(systolicBp),
                    label = { Text("Systolic") }, singleLine = true,
                    keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                )
                OutlinedTextField(
                    value = getDiastolicBp(diastolicBp), onValueChange = DiastolicBpInputFilter(diastolicBp),
                    label = { Text("Diastolic") }, singleLine = true,
                    keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = getHeightCm(heightCm), onValueChange = HeightInputFilter(heightCm),
                    label = { Text("Height (cm)") }, singleLine = true,
                    keyboardOptions = decimalKeys, modifier = Modifier.weight(1f)
                )
                OutlinedTextField(
                    value = getWeightKg(weightKg), onValueChange = WeightInputFilter(weightKg),
                    label = { Text("Weight (kg)") }, singleLine = true,
                    keyboardOptions = decimalKeys, modifier = Modifier.weight(1f)
                )
            }
            val bmi = calculateBmi(
                getWeightKg(weightKg).toFloatOrNull() ?: 0f,
                getHeightCm(heightCm).toFloatOrNull() ?: 0f
            )
            if (bmi != null) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(12.dp).clip(CircleShape).background(bmiColor(bmi)))
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "BMI: ${"%.1f".format(bmi)} (${bmiCategory(bmi)})",
                        fontSize = 13.sp,
                        color = bmiColor(bmi),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            OutlinedTextField(
                value = getDuration(duration), onValueChange = DurationMinutesFilter(duration),
                label = { Text("Session Duration (mins)") }, singleLine = true,
                keyboardOptions = numberKeys, modifier = Modifier.fillMaxWidth()
            )

            // Remarks
            Text("Notes", fontWeight = FontWeight.SemiBold, color = teal)
            OutlinedTextField(
                value = getShortHistory(shortHistory),
                onValueChange = { setShortHistory(shortHistory, it) },
                label = { Text("Short History") }, minLines = 2,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = getNotes(notes),
                onValueChange = RemarksSetter(notes),
                label = { Text("Prescription (Diagnosis / Tests / Advice)") }, minLines = 2,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = getHomeCareRx(homeCareRx),
                onValueChange = { setHomeCareRx(homeCareRx, it) },
                label = { Text("Home Care Instructions") }, minLines = 2,
                modifier = Modifier.fillMaxWidth()
            )

            // Photo and video
            Text("Photo & Video", fontWeight = FontWeight.SemiBold, color = teal)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(
                    onClick = { setTriggerPhotoIntent(triggerPhotoIntent, true); requestCapture() },
                    modifier = Modifier.weight(1f)
                ) { Text(if (getPhotoAvailable(photoAvailable)) "Retake Photo" else "Take Photo") }
                OutlinedButton(
                    onClick = { setTriggerVideoIntent(triggerVideoIntent, true); requestCapture() },
                    modifier = Modifier.weight(1f)
                ) { Text(if (getVideoAvailable(videoAvailable)) "Retake Video" else "Record Video") }
            }
            val photoPath = getCurrentPhotoPath(currentPhotoPath)
            if (photoPath != null && getPhotoAvailable(photoAvailable)) {
                val photoBitmap = remember(photoPath) { mutableStateOf<Bitmap?>(null) }
                LaunchedEffect(photoPath) {
                    photoBitmap.value = withContext(Dispatchers.IO) { loadOrientedBitmap(photoPath, 800) }
                }
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(220.dp)
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFFF5F5F5))
                        .pointerInput(photoPath) { detectPhotoTransform(photoScale, photoOffset) },
                    contentAlignment = Alignment.Center
                ) {
                    val bmp = photoBitmap.value
                    if (bmp != null) {
                        Image(
                            bitmap = bmp.asImageBitmap(),
                            contentDescription = "Session Photo",
                            modifier = Modifier
                                .fillMaxSize()
                                .graphicsLayer(
                                    scaleX = getPhotoScale(photoScale),
                                    scaleY = getPhotoScale(photoScale),
                                    translationX = getPhotoOffset(photoOffset).x,
                                    translationY = getPhotoOffset(photoOffset).y
                                ),
                            contentScale = ContentScale.Fit
                        )
                    } else {
                        Text("Loading photo...", fontSize = 12.sp, color = Color.Gray)
                    }
                }
                Text("Pinch to zoom", fontSize = 10.sp, color = Color.Gray)
            }
            val videoPath = getCurrentVideoPath(currentVideoPath)
            if (videoPath != null && getVideoAvailable(videoAvailable)) {
                VideoThumbnailWithPlay(videoPath, OpenVideoAction(TherapySessionLog(videoPath = videoPath), context))
            }

            if (getValidationError(validationError).isNotBlank()) {
                Text(getValidationError(validationError), color = Color(0xFFDC2626), fontSize = 13.sp, fontWeight = FontWeight.Bold)
            }

            Button(
                onClick = {
                    checkAndSave(
                        TherapySessionLog(
                            patientId = patientId,
                            date = appointment?.date ?: today,
                            imagePath = getCurrentPhotoPath(currentPhotoPath) ?: "",
                            videoPath = getCurrentVideoPath(currentVideoPath) ?: ""
                        ),
                        buildProtocol(selectedProtocols, ivtDuration, ivtBodyArea, manualProtocolText),
                        remarksText(),
                        onSave
                    )
                },
                modifier = Modifier.fillMaxWidth().height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = teal)
            ) { Text(if (isDirectVitals) "Save Vitals" else "Save Session", fontWeight = FontWeight.Bold) }
            if (appointment != null && !isDirectVitals) {
                OutlinedButton(
                    onClick = {
                        checkAndSave(TherapySessionLog(), "", "") {
                            scope.launch {
                                saveVitalsAndExit(
                                    context, dao, appointment, onBack, currentPhotoPath, currentVideoPath,
                                    pain, mobility, rom, spo2, systolicBp, diastolicBp, heightCm, weightKg
                                )
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                ) { Text("Update Vitals Only") }
            }
            Spacer(Modifier.height(24.dp))
        }
    }
}
