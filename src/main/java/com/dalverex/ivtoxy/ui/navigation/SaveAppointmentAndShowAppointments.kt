/*
 * Saves a new appointment, then shows the appointments screen and clears the selected patient.
 */
package com.dalverex.ivtoxy.ui.navigation

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.PatientProfile

internal class SaveAppointmentAndShowAppointments(
    private val dao: AppDao,
    private val appointment: Appointment,
    private val currentScreen: MutableState<String>,
    private val selectedPatient: MutableState<PatientProfile?>
) {
    suspend fun save() {
        // The screen changes only after the suspending save returns, so if the save throws, the
        // navigation state stays as it was.
        dao.saveAppointment(appointment)

        currentScreen.value = "appointments"
        selectedPatient.value = null

    }
}
