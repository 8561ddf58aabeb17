/*
 * Saves a therapy session log and marks the selected appointment completed unless in direct-vitals
 * mode. It then shows a toast, routes back and resets the selection.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.TherapySessionLog

internal class SaveSessionAndFinish(
    private val dao: AppDao,
    private val log: TherapySessionLog,
    private val context: Context,
    private val selectedAppointment: MutableState<Appointment?>,
    private val isDirectVitals: MutableState<Boolean>,
    private val currentScreen: MutableState<String>
) {
    suspend fun save() {
        dao.saveSessionLog(log)
        val currentAppt = selectedAppointment.value
        currentAppt?.let {
            // A null selection or direct-vitals mode leaves the appointments untouched.
            if (!isDirectVitals.value) dao.markAppointmentCompleted(it.id)
        }
        Toast.makeText(context, "Session Saved!", Toast.LENGTH_SHORT).show()
        // The flag must be read before it is reset below: direct vitals returns to patient
        // history, and anything else returns to appointments.
        currentScreen.value = if (isDirectVitals.value) "patient_history" else "appointments"
        selectedAppointment.value = null
        isDirectVitals.value = false
    }
}
