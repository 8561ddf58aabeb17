/*
 * Clears any appointment held for editing and opens the add-appointment screen, so that screen
 * receives no appointment to edit.
 */
package com.dalverex.ivtoxy.ui.navigation

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.Appointment

internal class ClearEditorAndOpenAddAppointment(
    private val appointmentToEdit: MutableState<Appointment?>,
    private val currentScreen: MutableState<String>
): ()->Unit {

    override fun invoke() {
        appointmentToEdit.value = null
        currentScreen.value = "add_appointment"
    }

}
