/*
 * Returns an appointment's id as Any, so it fits wherever an (AppointmentWithPhone) -> Any? key
 * function is expected.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.AppointmentWithPhone

/**
 * Selector mapping `(AppointmentWithPhone) -> Any` returning an appointment's `id`.
 */
object AppointmentIdSelector : (AppointmentWithPhone) -> Any {
    override fun invoke(appointment: AppointmentWithPhone): Any = appointment.id
}
