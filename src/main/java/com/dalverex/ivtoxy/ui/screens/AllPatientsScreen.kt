/*
 * Shows a list of patient profiles (the empty-state text calls them completed patients), each with
 * a thumbnail of its latest saved photo, and lets the user reactivate, edit or open a patient. The
 * screen keeps only which dialog or photo is open. Every real change leaves through the caller's
 * callbacks. Rows built by patientListContent set the selection state, and that state shows the
 * reactivate dialog, the edit dialog or the fullscreen viewer on the next recomposition. Photo
 * paths come from the database in a LaunchedEffect that runs again whenever the patient list
 * changes.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.PatientProfile

import java.io.File

import kotlinx.coroutines.flow.first

/**
 * The opt-in is needed because TopAppBar and TopAppBarDefaults are experimental Material3 APIs.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllPatientsScreen(
    patients: List<PatientProfile>,
    onReactivatePatient: (PatientProfile) -> Unit,
    onUpdatePatient: (PatientProfile) -> Unit,
    onAccountInfo: (PatientProfile) -> Unit,
    onPatientClick: (PatientProfile) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    // The remember call ties the DAO to this composition, so the database lookup is not repeated
    // on every recomposition.
    val appDao = remember { AppDatabase.getInstance(context).appDao() }
    // A null value means the dialog is closed, and a non-null value opens it for that patient;
    // patientToEdit and fullscreenPhotoPath work the same way for their own overlays.
    var patientToReactivate by remember { mutableStateOf<PatientProfile?>(null) }
    var patientToEdit by remember { mutableStateOf<PatientProfile?>(null) }
    var fullscreenPhotoPath by remember { mutableStateOf<String?>(null) }
    // This is a State holding a map from patient id to image path. It is replaced as a whole
    // rather than changed in place, so anything reading .value recomposes when the load finishes.
    val latestPhotoByPatient = remember { mutableStateOf(emptyMap<Long, String>()) }

    // Load latest photo per patient
    LaunchedEffect(patients) {
        // The map is built locally and published only at the end, so the list never sees a
        // half-filled map. If patients changes mid-load, the effect is cancelled and restarts from
        // an empty map.
        val map = mutableMapOf<Long, String>()
        // Patients are handled one after another. first() takes only the current emission of each
        // history flow, so later history changes do not update the thumbnails until patients
        // changes.
        patients.forEach { p ->
            val logs = appDao.getHistoryForPatient(p.id).first()
            // The DAO returns the history oldest first, so the last entry that has a non-blank
            // path is the latest photo.
            val latest = logs.lastOrNull { it.imagePath.isNotBlank() }
            val path = latest?.imagePath
            // A path whose file is gone from disk gets no entry, so that patient shows no
            // thumbnail instead of a broken image.
            if (path != null && File(path).exists()) {
                map[p.id] = path
            }
        }
        latestPhotoByPatient.value = map
    }

    // Reactivate confirmation dialog
    if (patientToReactivate != null) {
        // The dialog is composed only while a patient is selected. Confirm, Cancel and dismiss all
        // clear the selection, which closes it.
        AlertDialog(
            onDismissRequest = { patientToReactivate = null },
            title = { Text("Reactivate Patient?") },
            text = {
                Column {
                    Text(
                        "Move this patient back to current patients?",
                        color = Color(0xFF555555)
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        patientToReactivate?.name.toString(),
                        color = Color(0xFF00796B),
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(
                        "The patient will reappear in the current patients list and you can continue their treatment.",
                        color = Color.Gray,
                        fontSize = 13.sp
                    )
                }
            },
            confirmButton = {
                TextButton(onClick = {
                    val p = patientToReactivate
                    if (p != null) onReactivatePatient(p)
                    patientToReactivate = null
                }) { Text("Reactivate") }
            },
            dismissButton = {
                TextButton(onClick = { patientToReactivate = null }) { Text("Cancel") }
            }
        )
    }

    // Edit patient dialog
    patientToEdit?.let { patient ->
        EditPatientDialog(
            patient = patient,
            onSave = { edited ->
                onUpdatePatient(edited)
                patientToEdit = null
            },
            onDismiss = { patientToEdit = null }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("All Patients") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color(0xFF546E7A)
                )
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color.White)
        ) {
            // With an empty list, a centered message replaces the LazyColumn. weight(1f) lets
            // either branch take the height left inside the Column.
            if (patients.isEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("No completed patients yet.", color = Color.Gray, fontSize = 14.sp)
                        Spacer(modifier = Modifier.height(4.dp))
                        Text("Patients with completed treatment will appear here.", color = Color.Gray.copy(alpha = 0.7f), fontSize = 12.sp)
                    }
                }
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The current photo map is passed down as a plain value. The lambdas only set
                    // local state, and the dialogs above react to it.
                    patientListContent(
                        patients = patients,
                        onPatientClick = onPatientClick,
                        onAccountInfo = onAccountInfo,
                        latestPhotoByPatient = latestPhotoByPatient.value,
                        onPhotoClick = { path -> fullscreenPhotoPath = path },
                        onEditPatient = { patient -> patientToEdit = patient },
                        onReactivatePatient = { patient -> patientToReactivate = patient }
                    )
                }
            }
        }
    }

    // Copying into a local val allows a smart cast, which the delegated var does not allow.
    val photoPath = fullscreenPhotoPath
    if (photoPath != null) {
        // The viewer is composed after the Scaffold, so it is drawn on top of the list.
        FullscreenPhotoViewer(
            filePath = photoPath,
            onDismiss = { fullscreenPhotoPath = null }
        )
    }
}
