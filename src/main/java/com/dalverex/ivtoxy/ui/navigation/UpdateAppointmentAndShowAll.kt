/*
 * Updates an existing appointment, ends editing, returns to the full appointment list and shows a
 * short confirmation toast.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.Appointment

internal class UpdateAppointmentAndShowAll(
    private val dao: AppDao,
    private val appointment: Appointment,
    private val context: Context,
    private val appointmentToEdit: MutableState<Appointment?>,
    private val currentScreen: MutableState<String>
) {
    suspend fun save() {
        // Editing state and screen change only after the update returns, so a failure leaves the
        // editor open and shows no toast.
        dao.updateAppointment(appointment)
        appointmentToEdit.value = null
        currentScreen.value = "all_appointments"
        Toast.makeText(context, "Appointment updated", Toast.LENGTH_SHORT).show()
    }
}
