/*
 * Shows one patient's recorded sessions as cards (PatientHistoryCardContent), in the order the
 * history query returns them. A card's photo opens FullscreenPhotoViewer, its video opens in a
 * player, and its edit button opens EditVitalsDialog, whose checked result is stored through
 * updateSessionLog. The list follows the query, so an edited or newly recorded session shows at
 * once. Record Vitals starts a session without an appointment and Attendance opens the patient's
 * calendar; both are the caller's routes.
 */
package com.dalverex.ivtoxy.ui.screens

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.data.TherapySessionLog
import kotlinx.coroutines.launch

/**
 * A non-null sessionToEdit opens the edit dialog for that session and a non-null
 * fullscreenPhotoPath opens the photo viewer; clearing either closes it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatientHistoryScreen(
    patient: PatientProfile,
    onDirectVitals: () -> Unit,
    onAttendance: () -> Unit,
    onBack: () -> Unit
) {
    // The context is read once here and reused both to open the database and as the last argument
    // of every history card.
    val context = LocalContext.current
    // remember has no keys, so getInstance and appDao run on the first composition only, and the
    // same dao is kept for the life of the screen.
    val dao = remember { AppDatabase.getInstance(context).appDao() }
    // The scope belongs to this composable, so a save launched through it is cancelled if the
    // screen leaves composition before the write finishes.
    val scope = rememberCoroutineScope()
    // Keying remember on patient.id builds a new query flow when the patient changes; the initial
    // emptyList means the first frames show "No sessions recorded yet." and a count of 0 until the
    // flow's first emission arrives.
    val logs by remember(patient.id) { dao.getHistoryForPatient(patient.id) }
        .collectAsState(initial = emptyList())
    // These holders use plain remember, not rememberSaveable, so an open edit dialog or photo
    // viewer is closed after a configuration change such as rotation.
    val sessionToEdit = remember { mutableStateOf<TherapySessionLog?>(null) }
    val fullscreenPhotoPath = remember { mutableStateOf<String?>(null) }

    // onSave launches the update and then clears sessionToEdit without waiting for it, so the
    // dialog closes at once and the edited card appears when the query emits the new rows.
    sessionToEdit.value?.let { log ->
        EditVitalsDialog(
            log = log,
            onSave = { edited ->
                scope.launch { updateSessionLog(dao, edited) }
                sessionToEdit.value = null
            },
            onDismiss = { sessionToEdit.value = null }
        )
    }

    // The viewer is composed only while a path is set; dismissing it sets the path to null, which
    // removes it on the next recomposition.
    fullscreenPhotoPath.value?.let { path ->
        FullscreenPhotoViewer(filePath = path, onDismiss = { fullscreenPhotoPath.value = null })
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(patient.name, color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .background(Color(0xFFF5F5F5))
        ) {
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                // Blank parts are dropped before joining, so uniqueId "P12" with a blank condition
                // shows just "P12", with no dangling separator.
                Text(
                    listOf(patient.uniqueId, patient.condition).filter { it.isNotBlank() }.joinToString(" • "),
                    fontSize = 13.sp,
                    color = Color(0xFF37474F)
                )
                // The count reads the collected list, so it tracks the query just as the cards do.
                Text("Sessions recorded: ${logs.size}", fontSize = 12.sp, color = Color.Gray)
                Spacer(Modifier.height(8.dp))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Both buttons have weight(1f), so they share the row's width equally.
                    Button(
                        onClick = onDirectVitals,
                        modifier = Modifier.weight(1f),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
                    ) { Text("Record Vitals") }
                    OutlinedButton(onClick = onAttendance, modifier = Modifier.weight(1f)) {
                        Text("Attendance")
                    }
                }
            }

            // Both branches use weight(1f), so the empty message or the list fills all the height
            // left under the header block.
            if (logs.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    contentAlignment = Alignment.Center
                ) {
                    Text("No sessions recorded yet.", color = Color.Gray, fontSize = 14.sp)
                }
            } else {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .padding(horizontal = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Keys come from TherapySessionIdSelector and let each card's item state
                    // follow its session when the query reorders rows; LazyColumn rejects
                    // duplicate keys, so every session must give a distinct key.
                    items(logs, key = TherapySessionIdSelector) { log ->
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            colors = CardDefaults.cardColors(containerColor = Color.White),
                            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                        ) {
                            // The card content is built with the same sessionToEdit and
                            // fullscreenPhotoPath holders that are read above, and invoke() draws
                            // it inside this Card.
                            with(PatientHistoryCardContent(log, sessionToEdit, fullscreenPhotoPath, context)) { invoke() }
                        }
                    }
                }
            }
        }
    }
}
