/*
 * Lists every appointment with the patient's phone, newest date first, as cards drawn by
 * AppointmentItem. A card's Edit hands the rebuilt Appointment to onEdit. Its Delete only marks the
 * row in appointmentToDelete, which opens a confirmation dialog: ConfirmDeleteAppointment deletes
 * the row and ClearAppointmentToDelete closes the dialog with the row kept.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.AppointmentWithPhone

/**
 * onEdit receives the appointment to edit; onBack leaves the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AllAppointmentsScreen(
    onEdit: (Appointment) -> Unit,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val dao = remember { AppDatabase.getInstance(context).appDao() }
    val scope = rememberCoroutineScope()
    val appointments by remember { dao.getAllAppointmentsWithPhone() }.collectAsState(initial = emptyList())
    // The state object itself is handed to the cards and the dialog actions, which read and
    // write its value; null means no dialog.
    val appointmentToDelete = remember { mutableStateOf<AppointmentWithPhone?>(null) }

    // Delete confirmation dialog
    appointmentToDelete.value?.let { target ->
        AlertDialog(
            onDismissRequest = ClearAppointmentToDelete(appointmentToDelete),
            title = { Text("Delete Appointment?") },
            text = {
                Column {
                    Text(
                        target.patientName.takeIf { it.isNotBlank() } ?: "Unknown",
                        color = Color(0xFF00796B),
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    Text("${formatDateDisplay(target.date)}  ${target.time}", color = Color(0xFF555555))
                }
            },
            confirmButton = {
                TextButton(onClick = ConfirmDeleteAppointment(scope, dao, target, appointmentToDelete)) {
                    Text("Delete", color = Color(0xFFE85C5C))
                }
            },
            dismissButton = {
                TextButton(onClick = ClearAppointmentToDelete(appointmentToDelete)) { Text("Cancel") }
            }
        )
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("All Appointments", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        }
    ) { padding ->
        if (appointments.isEmpty()) {
            Box(Modifier.fillMaxSize().padding(padding).background(Color.White), Alignment.Center) {
                Text("No appointments yet.", color = Color.Gray, fontSize = 14.sp)
            }
        } else {
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding)
                    .background(Color(0xFFF5F5F5))
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // AppointmentItem is a plain class with a composable invoke, so it is called from the
                // item lambda rather than passed as the lambda itself.
                val appointmentItem = AppointmentItem(appointments, onEdit, appointmentToDelete)
                items(
                    count = appointments.size,
                    key = ItemKeyAt(AppointmentIdSelector, appointments),
                    contentType = ItemContentTypeAt(NullContentType, appointments)
                ) { index -> appointmentItem(this, index) }
            }
        }
    }
}
