/*
 * Deletes the selected appointment by id in a coroutine and clears the selection at once, without
 * waiting for the delete to finish.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.AppointmentWithPhone

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Closure that deletes the selected appointment and clears the selection.
 */
internal class ConfirmDeleteAppointment(
    private val scope: CoroutineScope,
    private val dao: AppDao,
    private val target: AppointmentWithPhone,
    private val appointmentToDelete: MutableState<AppointmentWithPhone?>
) : () -> Unit {
    override fun invoke() {
        // target is fixed when the object is built, so clearing the state on the next line does
        // not change which id is deleted.
        scope.launch { dao.deleteAppointmentById(target.id.toLong()) }
        appointmentToDelete.value = null
    }
}
