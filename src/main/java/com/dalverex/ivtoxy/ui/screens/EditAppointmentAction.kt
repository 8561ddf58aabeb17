/*
 * On click, turns a card's captured fields back into an Appointment, keeping apt's id and
 * patientId so the edit refers to the same record.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.AppointmentWithPhone

/**
 * Builds an [Appointment] from the card's values and passes it to
 * onEditAppointment. Missing fields become empty strings and a missing
 * status becomes "Scheduled".
 */
internal class EditAppointmentAction(
    private val onEditAppointment: (Appointment) -> Unit,
    private val apt: AppointmentWithPhone,
    private val pName: String?,
    private val pDate: String?,
    private val pTime: String?,
    private val pDoctor: String?,
    private val pStatus: String?
) : () -> Unit {
    /**
     * The values are fixed when the object is built, so a later call sends those values and not
     * newer ones; if every value is null, only id and patientId carry data and status is
     * "Scheduled".
     */
    override fun invoke() {
        onEditAppointment(
            Appointment(
                id = apt.id,
                patientId = apt.patientId,
                patientName = pName ?: "",
                date = pDate ?: "",
                time = pTime ?: "",
                doctor = pDoctor ?: "",
                status = pStatus ?: "Scheduled"
            )
        )
    }
}
