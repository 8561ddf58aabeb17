/*
 * Draws the body of one appointment card: a header with the patient name, an optional phone and a
 * status badge, then a divider, a date and time row, an optional doctor line and Edit and Delete
 * buttons. The caller passes the display values as nullable strings already taken from the row,
 * plus the AppointmentWithPhone row itself. Edit rebuilds an Appointment and hands it to
 * onEditAppointment. Delete only writes the row into the MutableState that the caller owns. Both
 * click handlers are small Function0 classes kept with remember, so the same handler instance is
 * reused across recompositions until one of its key values changes.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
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

import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.AppointmentWithPhone

/** Content of a single appointment card in the appointments list. */
@Composable
internal fun ColumnScope.AllAppointmentsCardContent(
    doctor: String?,
    status: String?,
    name: String?,
    phone: String?,
    date: String?,
    time: String?,
    onEditAppointment: (Appointment) -> Unit,
    apt: AppointmentWithPhone,
    appointmentToDelete: MutableState<AppointmentWithPhone?>
) {
            Column(
            modifier = Modifier.padding(14.dp)
        ) {
                // Header row: patient name + status badge
                Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
                    // weight(1f) gives the name column the width left over once the badge is
                    // measured, so a long name takes less room and the badge keeps its natural
                    // size.
                    Column(modifier = Modifier.weight(1f)) {
                        // A null or blank name shows "Unknown", so the header line is never empty.
                        Text(
            text = name?.takeIf { it.isNotBlank() } ?: "Unknown",
            fontWeight = FontWeight.Bold,
            fontSize = 15.sp,
            color = Color(0xFF1C1917)
        )
                        // The phone line is added only for non-blank values, so a missing phone
                        // leaves no gap under the name.
                        if (!phone.isNullOrBlank()) {
                            Text(
            text = phone,
            fontSize = 12.sp,
            color = Color(0xFF00796B),
            fontWeight = FontWeight.Medium
        )
                        }
                    }
                    // The badge is green only for the exact string "Completed"; every other value,
                    // including null, gets amber. The label below falls back to "Pending" only for
                    // null, so "Cancelled" shows as amber "Cancelled" and a blank status shows an
                    // empty amber badge.
                    Box(
            modifier = Modifier
                    .clip(RoundedCornerShape(6.dp))
                    .background(if (status == "Completed") Color(0xFFD1FAE5) else Color(0xFFFFF8E1))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
        ) {
                        Text(
            text = status ?: "Pending",
            fontSize = 11.sp,
            fontWeight = FontWeight.Bold,
            color = if (status == "Completed") Color(0xFF059669) else Color(0xFFF57F17)
        )
                    }
                }
                HorizontalDivider(
            modifier = Modifier.padding(vertical = 8.dp),
            color = Color(0xFFF0F0F0)
        )
                // Date & time row
                Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
                    // A null date is passed to formatDateDisplay as an empty string, while a null time is
                    // shown as "N/A".
                    Text(
            text = "📅 ${formatDateDisplay(date ?: "")}",
            fontSize = 13.sp,
            color = Color(0xFF555555)
        )
                    Text(
            text = "🕐 ${time ?: "N/A"}",
            fontSize = 13.sp,
            color = Color(0xFF555555)
        )
                }
                // The doctor line appears only for a non-blank value, and "Dr." is always added in
                // front of it here.
                if (!doctor.isNullOrBlank()) {
                    Text(
            text = "Dr. $doctor",
            fontSize = 12.sp,
            color = Color.Gray,
            modifier = Modifier.padding(top = 2.dp)
        )
                }
                Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
                    // The remember keys are every value the handler captures, so a new
                    // EditAppointmentClick is built whenever any of them changes, and a click
                    // never sends values from an earlier composition.
                    TextButton(
            onClick = remember(onEditAppointment, apt, name, date, time, doctor, status) {
                EditAppointmentClick(
                    onEditAppointment,
                    apt,
                    name,
                    date,
                    time,
                    doctor,
                    status
                )
            },
        ) {
                        Text(
            text = "Edit",
            color = Color(0xFF059BAB),
            fontSize = 12.sp
        )
                    }
                    Spacer(Modifier.width(4.dp))
                    // This handler is keyed on apt alone and is rebuilt only when the row changes.
                    TextButton(
            onClick = remember(apt) { DeleteAppointmentClick(apt, appointmentToDelete) },
        ) {
                        Text(
            text = "Delete",
            color = Color(0xFFE85C5C),
            fontSize = 12.sp
        )
                    }
                }
            }
}

/**
 * Handles a Delete click by storing the row in the shared state and nothing more; whoever reads
 * that state acts on it.
 */
private class DeleteAppointmentClick(
    private val apt: AppointmentWithPhone,
    private val appointmentToDelete: MutableState<AppointmentWithPhone?>
) : Function0<Unit> {
    override fun invoke() {
        appointmentToDelete.value = apt
    }
}

/**
 * Handles an Edit click the way EditAppointmentAction does: an Appointment with the row's id and
 * patientId and the displayed name, date, time, doctor and status goes to onEditAppointment.
 */
private class EditAppointmentClick(
    private val onEditAppointment: (Appointment) -> Unit,
    private val apt: AppointmentWithPhone,
    private val name: String?,
    private val date: String?,
    private val time: String?,
    private val doctor: String?,
    private val status: String?
) : Function0<Unit> {
    override fun invoke() {
        EditAppointmentAction(onEditAppointment, apt, name, date, time, doctor, status)()
    }
}
