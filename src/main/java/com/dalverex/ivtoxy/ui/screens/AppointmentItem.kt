/*
 * Renders the appointment at one lazy-list index as a white, full-width card with rounded corners
 * and a low elevation, then hands its fields to AllAppointmentsCardContent. The edit callback and the
 * delete-selection state pass straight through to it. That lets the card content start an edit or
 * mark this appointment for deletion without holding that state itself.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.AppointmentWithPhone

/**
 * Provides rendering for a single appointment card inside the lazy list.
 * Parameters reference composables/state used by the item renderer.
 */
internal class AppointmentItem(
    private val items: List<AppointmentWithPhone>,
    private val onEditAppointment: (Appointment) -> Unit,
    private val appointmentToDelete: MutableState<AppointmentWithPhone?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index indexes items directly, so an index past the end of the list throws.
        val apt = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
        ) {
            AllAppointmentsCardContent(
                apt.doctor, apt.status, apt.patientName, apt.patientPhone, apt.date, apt.time,
                onEditAppointment, apt,
                appointmentToDelete
            )
        }
    }
}
