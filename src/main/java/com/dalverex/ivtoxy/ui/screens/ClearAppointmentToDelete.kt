/*
 * Resets the shared delete selection to null, the same state SelectAppointmentToDelete fills, so
 * no appointment stays marked.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.AppointmentWithPhone

/**
 * Closure that clears the currently selected appointment (used by dismiss
 * actions in the delete dialog).
 */
internal class ClearAppointmentToDelete(
    private val appointmentToDelete: MutableState<AppointmentWithPhone?>
) : () -> Unit {
    override fun invoke() {
        appointmentToDelete.value = null
    }
}
