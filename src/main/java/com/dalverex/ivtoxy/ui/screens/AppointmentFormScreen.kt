/*
 * Renders a scrollable form for booking a new appointment or editing an existing one, and returns
 * the result through callbacks. Local Compose state is filled once from the optional initial
 * appointment. The user then changes it through a patient dropdown, a time dialog, a doctor text
 * field and three status buttons. The time is kept as an "hh:mm a" string, parsed back into hour
 * and minute to seed the picker, and replaced only when the dialog is confirmed. Saving checks
 * that patient, time and doctor are present, then builds an Appointment for onSave; otherwise it
 * shows an error line.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.PatientProfile

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A null initialAppointment means booking and a non-null one means editing, which changes the
 * title and keeps the existing id and date on save. initialPatient, when booking from a patient's
 * card, starts the form with that patient chosen. Nothing here writes to profiles or to the
 * initial appointment; results leave only through onSave or onCancel.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppointmentFormScreen(
    initialAppointment: Appointment?,
    profiles: List<PatientProfile>,
    onSave: (Appointment) -> Unit,
    onCancel: () -> Unit,
    initialPatient: PatientProfile? = null
) {
    // remember has no keys, so these values come from initialAppointment only on first
    // composition, and a different appointment passed later does not reset the fields.
    var selectedPatientName by remember { mutableStateOf(initialAppointment?.patientName ?: initialPatient?.name ?: "") }
    // Stays 0L until a profile is picked on a new appointment. Validation checks only the name, so
    // an edited appointment keeps its original patient id unless another profile is chosen.
    var selectedPatientId by remember { mutableStateOf(initialAppointment?.patientId ?: initialPatient?.id ?: 0L) }
    var expandedPatientDropdown by remember { mutableStateOf(false) }
    
    // Empty means no time chosen, which blocks saving; otherwise it holds text such as "02:30 PM".
    var timeStr by remember { mutableStateOf(initialAppointment?.time ?: "") }
    var showTimePicker by remember { mutableStateOf(false) }
    
    // TimePicker State
    val initialHour = if(timeStr.isNotEmpty()) {
         // Try parsing "hh:mm a"
         try {
             // HOUR_OF_DAY turns the 12-hour text into 24-hour form: "02:30 PM" gives 14 and
             // "12:15 AM" gives 0. A string that does not match the pattern falls back to hour 9.
             val date = SimpleDateFormat("hh:mm a", Locale.US).parse(timeStr)
             date?.let { val c = Calendar.getInstance(); c.time = it; c.get(Calendar.HOUR_OF_DAY) } ?: 9
         } catch(e: Exception) { 9 }
    } else 9
    val initialMinute = if(timeStr.isNotEmpty()) {
         try {
             // Same parse as above for the minute: "02:30 PM" gives 30, and a failed or empty
             // parse gives 0.
             val date = SimpleDateFormat("hh:mm a", Locale.US).parse(timeStr)
             date?.let { val c = Calendar.getInstance(); c.time = it; c.get(Calendar.MINUTE) } ?: 0
         } catch(e: Exception) { 0 }
    } else 0

    // The picker state is remembered, so the parsed hour and minute act only as starting values.
    // is24Hour false matches the AM/PM text the Confirm handler writes.
    val timePickerState = rememberTimePickerState(
        initialHour = initialHour,
        initialMinute = initialMinute,
        is24Hour = false
    )
    
    var doctor by remember { mutableStateOf(initialAppointment?.doctor ?: "") }
    // New appointments start as "Scheduled". If an edited appointment carries a status other than
    // the three button labels, no button shows as selected until one is tapped.
    var status by remember { mutableStateOf(initialAppointment?.status ?: "Scheduled") }
    
    // Error State
    var validationError by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = if(initialAppointment != null) "Edit Appointment" else "Book Appointment",
            fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color(0xFF00796B)
        )
        
        Spacer(modifier = Modifier.height(24.dp))

        // Patient Dropdown
        ExposedDropdownMenuBox(
            expanded = expandedPatientDropdown,
            onExpandedChange = { expandedPatientDropdown = !expandedPatientDropdown }
        ) {
            // readOnly with an empty onValueChange means the name can change only through the menu
            // items below.
            OutlinedTextField(
                value = selectedPatientName,
                onValueChange = {},
                modifier = Modifier.fillMaxWidth().menuAnchor(),
                readOnly = true,
                label = { Text("Select Patient *") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedPatientDropdown) },
                colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Color(0xFF00796B), focusedLabelColor = Color(0xFF00796B))
            )
            ExposedDropdownMenu(
                expanded = expandedPatientDropdown,
                onDismissRequest = { expandedPatientDropdown = false }
            ) {
                // With an empty profiles list the menu has no items, so a new appointment can
                // never get a patient and Save keeps failing validation.
                profiles.forEach { profile ->
                    DropdownMenuItem(
                        text = { Text(profile.name) },
                        onClick = {
                            selectedPatientName = profile.name
                            selectedPatientId = profile.id
                            expandedPatientDropdown = false
                            validationError = "" // Clear error on selection
                        }
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Time Picker Trigger (Required *)
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.Start) {
             Text("Select Time *", modifier = Modifier.padding(start=16.dp, bottom = 4.dp), color = Color(0xFF00796B), fontSize = 12.sp)
             // Tapping anywhere on the box only opens the dialog; timeStr keeps its old value
             // until Confirm is pressed.
             Surface(
                 modifier = Modifier
                     .fillMaxWidth()
                     .height(56.dp)
                     .clickable { showTimePicker = true },
                 shape = RoundedCornerShape(4.dp),
                 border = BorderStroke(1.dp, Color(0xFFCCCCCC))
             ) {
                 Box(
                     modifier = Modifier
                         .fillMaxSize()
                         .padding(horizontal = 16.dp),
                     contentAlignment = Alignment.CenterStart
                 ) {
                     // Grey placeholder text while no time is set, black text once a time is
                     // confirmed.
                     Text(
                         text = if(timeStr.isEmpty()) "Pick time..." else timeStr,
                         color = if(timeStr.isEmpty()) Color(0xFF999999) else Color.Black,
                         fontSize = 16.sp
                     )
                 }
             }
        }
        
        Spacer(modifier = Modifier.height(12.dp))
        
        OutlinedTextField(
            value = doctor,
            onValueChange = { doctor = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Doctor Name *") },
            colors = OutlinedTextFieldDefaults.colors(focusedBorderColor = Color(0xFF00796B), focusedLabelColor = Color(0xFF00796B))
        )
        Spacer(modifier = Modifier.height(12.dp))
        
        // Status Buttons
        Text("Status", modifier = Modifier.align(Alignment.Start).padding(start=8.dp, bottom=4.dp), color = Color.Gray, fontSize = 14.sp)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
             // The label picks the fill colour: the selected button is filled in its colour with
             // white text, and the others are outlined in gray. Anything other than "Scheduled" or
             // "Completed" falls to red.
             listOf("Scheduled", "Completed", "Cancelled").forEach { state ->
                 val btnColor = when(state) {
                    "Scheduled" -> Color(0xFF00796B)
                    "Completed" -> Color(0xFF2E7D32)
                    else -> Color.Red
                 }
                 Button(
                     onClick = { status = state },
                     modifier = Modifier.weight(1f).height(40.dp),
                     shape = RoundedCornerShape(8.dp),
                     colors = if(status == state) ButtonDefaults.buttonColors(containerColor = btnColor, contentColor = Color.White) else ButtonDefaults.outlinedButtonColors(contentColor = Color.Gray),
                     border = if(status != state) BorderStroke(1.dp, Color.Gray) else null,
                     contentPadding = PaddingValues(0.dp)
                 ) {
                     Text(state, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                 }
             }
        }
        
        Spacer(modifier = Modifier.height(24.dp))
        
        // Error Message
        if (validationError.isNotEmpty()) {
             // The message stays until a patient is picked from the menu. Typing a doctor or
             // confirming a time does not clear it.
             Text(
                 text = validationError, 
                 color = Color.Red, 
                 fontSize = 14.sp, 
                 fontWeight = FontWeight.Bold
             )
             Spacer(modifier = Modifier.height(8.dp))
        }

        Spacer(modifier = Modifier.weight(1f))
        
        // Buttons
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Cancel calls onCancel directly with no check and no save, discarding all edits.
            OutlinedButton(onClick = onCancel, modifier = Modifier.weight(1f).height(50.dp)) {
                Text("Cancel", color = Color(0xFF00796B))
            }
            // Patient name and doctor must be non-blank, while the time only needs to be
            // non-empty. Any failure shows the single combined error message instead of calling
            // onSave.
            Button(
                onClick = { 
                    if (selectedPatientName.isNotBlank() && timeStr.isNotEmpty() && doctor.isNotBlank()) {
                        // New appointments get id 0. The date is kept from the edited appointment,
                        // or otherwise set to today on the device clock in yyyy-MM-dd form. Status
                        // is passed as chosen with no check.
                        onSave(Appointment(
                            id = initialAppointment?.id ?: 0,
                            patientId = selectedPatientId,
                            patientName = selectedPatientName,
                            date = initialAppointment?.date ?: SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()),
                            time = timeStr,
                            doctor = doctor,
                            status = status
                        ))
                    } else {
                         validationError = "Please fill Patient, Time, and Doctor"
                    }
                },
                modifier = Modifier.weight(1f).height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00695C))
            ) {
                Text("Save Appointment", fontWeight = FontWeight.Bold)
            }
        }
         Spacer(modifier = Modifier.height(32.dp))
    }
    
    // The dialog sits outside the Column, so it overlays the whole form. Confirm sets today's
    // Calendar to the picker's hour and minute and formats it as "hh:mm a", so hour 14 and minute
    // 5 become "02:05 PM", which parses back to the same values above. Dismiss leaves timeStr
    // unchanged, but the picker keeps whatever was dialled.
    if (showTimePicker) {
         AlertDialog(
             onDismissRequest = { showTimePicker = false },
             confirmButton = {
                 TextButton(onClick = { 
                     val calInst = Calendar.getInstance()
                     calInst.set(Calendar.HOUR_OF_DAY, timePickerState.hour)
                     calInst.set(Calendar.MINUTE, timePickerState.minute)
                     timeStr = SimpleDateFormat("hh:mm a", Locale.US).format(calInst.time)
                     showTimePicker = false 
                 }) { Text("Confirm") }
             },
             dismissButton = { TextButton(onClick = { showTimePicker = false }) { Text("Dismiss") } },
             title = { Text("Select Time") },
             text = { TimePicker(state = timePickerState) }
         )
    }
    
}
