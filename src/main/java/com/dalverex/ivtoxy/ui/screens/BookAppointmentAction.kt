/*
 * Binds one patient to the booking callback so a no-argument click handler can forward it.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.PatientProfile

internal class BookAppointmentAction(private val onBookAppointment: (PatientProfile) -> Unit, private val patient: PatientProfile) : () -> Unit {
    override fun invoke() {
        onBookAppointment(patient)
    }
}
