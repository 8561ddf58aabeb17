/*
 * Draws one current patient's card: the avatar (latest photo, or the name's first letter), the
 * name and details, icons to edit, complete treatment or delete, and Book Appointment and Account
 * Info buttons. Edit, complete and delete only write the patient into a state holder the host
 * owns, which opens the host's dialog; booking and account info call the host's callbacks.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.PatientProfile

/**
 * The state holders belong to the caller: this card reads latestPhotoByPatient and only ever
 * assigns the other four.
 */
@Composable
internal fun PatientCardContent(
    latestPhotoByPatient: MutableState<Map<Long, String?>>,
    patient: PatientProfile,
    fullscreenPhotoPath: MutableState<String?>,
    patientToEdit: MutableState<PatientProfile?>,
    patientToComplete: MutableState<PatientProfile?>,
    patientToDelete: MutableState<PatientProfile?>,
    onBookAppointment: (PatientProfile) -> Unit,
    onAccountInfo: (PatientProfile) -> Unit
) {
    // The card stacks two rows inside 12 dp of padding: the avatar, the text column and three icon
    // buttons on top, then the two wide action buttons below.
    Column(modifier = Modifier.fillMaxWidth().padding(12.dp)) {
        // Items in the top row are centred vertically, so the avatar and icons stay level with the
        // text whether it has two lines or three.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Tapping an avatar without a photo does nothing.
            PatientAvatar(
                patient = patient,
                imagePath = latestPhotoByPatient.value[patient.id],
                size = 48,
                onClick = { p -> p?.let { fullscreenPhotoPath.value = it } }
            )
            Spacer(modifier = Modifier.width(10.dp))
            // weight(1f) gives the text column only the width left after the avatar and the three
            // icon buttons are measured, so a long name or condition is cut to one line with an
            // ellipsis and never pushes the icons off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = patient.name,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color(0xFF1A1A1A),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The details line is one template with no blank checks, so empty fields still
                // leave their separators; for example uniqueId "P12", age 40 and phone "" give "ID
                // P12 • 40y • ".
                Text(
                    text = "ID ${patient.uniqueId} • ${patient.age}y • ${patient.phone}",
                    fontSize = 11.sp,
                    color = Color.Gray
                )
                // A blank or whitespace-only condition drops this line entirely, so such cards are
                // one text line shorter.
                if (patient.condition.isNotBlank()) {
                    Text(
                        text = patient.condition,
                        fontSize = 12.sp,
                        color = Color(0xFF0B7BA3),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
            // The edit lambda captures this card's patient and only stores it in the holder;
            // complete and delete pass the holder and the patient to action objects instead of a
            // lambda.
            IconButton(onClick = { patientToEdit.value = patient }) {
                Icon(Icons.Default.Edit, contentDescription = "Edit Patient")
            }
            // The green tint marks completion; Edit keeps the default icon tint.
            IconButton(onClick = SetPatientToCompleteAction(patientToComplete, patient)) {
                Icon(Icons.Default.CheckCircle, contentDescription = "Complete Treatment", tint = Color(0xFF2E7D32))
            }
            // The red tint sets delete apart from the other two icons.
            IconButton(onClick = SetPatientToDeleteAction(patientToDelete, patient)) {
                Icon(Icons.Default.Delete, contentDescription = "Delete Patient", tint = Color(0xFFC62828))
            }
        }
        // The 8 dp gap separates the icon row from the button row.
        Spacer(modifier = Modifier.height(8.dp))
        // spacedBy puts 8 dp between the buttons, and because both have weight(1f) they split the
        // remaining width equally.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // BookAppointmentAction is given the host's callback and this patient, and a new
            // instance is built on each recomposition of the card.
            OutlinedButton(
                onClick = BookAppointmentAction(onBookAppointment, patient),
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF00796B))
            ) {
                Text("Book Appointment")
            }
            // AccountInfoAction is built the same way from onAccountInfo and this patient.
            OutlinedButton(
                onClick = AccountInfoAction(onAccountInfo, patient),
                modifier = Modifier.weight(1f),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = Color(0xFF00796B))
            ) {
                Text("Account Info")
            }
        }
    }
}
