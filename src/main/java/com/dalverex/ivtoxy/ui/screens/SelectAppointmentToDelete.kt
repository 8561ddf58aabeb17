/*
 * Marks an appointment for deletion by storing it in the shared selection state, which
 * ConfirmDeleteAppointment and ClearAppointmentToDelete later reset to null.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.AppointmentWithPhone

/**
 * Function type implementing the "select appointment to delete" action.
 * Captures the appointment and mutable state holder.
 */
internal class SelectAppointmentToDelete(
    private val apt: AppointmentWithPhone,
    private val appointmentToDelete: MutableState<AppointmentWithPhone?>
) : () -> Unit {
    override fun invoke() {
        appointmentToDelete.value = apt
    }
}
