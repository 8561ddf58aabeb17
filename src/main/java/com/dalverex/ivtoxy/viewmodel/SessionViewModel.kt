/*
 * Records a finished therapy session through the database DAO and, when the session is tied to an
 * appointment, marks that appointment completed.
 */
package com.dalverex.ivtoxy.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope

import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.TherapySessionLog

import kotlinx.coroutines.launch

class SessionViewModel(application: Application) : AndroidViewModel(application) {
    private val dao = AppDatabase.getInstance(application).appDao()

    /**
     * Saves the session log, then marks the appointment completed when a positive id is given.
     */
    fun saveSessionAndCompleteAppointment(log: TherapySessionLog, appointmentId: Int) {
        viewModelScope.launch {
            // Both calls run in order in one coroutine, so an exception from saving the log skips
            // the appointment update.
            dao.saveSessionLog(log)

            // A zero or negative id means there is no linked appointment.
            if (appointmentId > 0) {
                dao.markAppointmentCompleted(appointmentId)
            }
        }
    }
}
