/*
 * Discards any Appointment it is given, for callback slots that need no action.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.Appointment

/**
 * No-op appointment callback.
 */
internal object IgnoreAppointment : (Appointment) -> Unit {
    override fun invoke(appointment: Appointment) {}
}
