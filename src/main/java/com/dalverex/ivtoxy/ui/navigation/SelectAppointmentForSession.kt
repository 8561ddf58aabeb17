/*
 * Called with a chosen appointment, it stores that appointment as the selection, marks the session
 * as appointment-based rather than direct vitals, and opens the session screen.
 */
package com.dalverex.ivtoxy.ui.navigation

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.Appointment

internal class SelectAppointmentForSession(
    private val selectedAppointment: MutableState<Appointment?>,
    private val isDirectVitals: MutableState<Boolean>,
    private val currentScreen: MutableState<String>,
): (Appointment)->Unit {

    override fun invoke(a: Appointment) {
        selectedAppointment.value = a
        isDirectVitals.value = false
        currentScreen.value = "session"
    }

}
