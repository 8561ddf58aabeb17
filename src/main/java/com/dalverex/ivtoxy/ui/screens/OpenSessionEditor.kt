/*
 * Callback that marks the given session log as the one to edit by storing it in shared state.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

import com.dalverex.ivtoxy.data.TherapySessionLog

class OpenSessionEditor(
    private val log: TherapySessionLog,
    private val sessionToEdit: MutableState<TherapySessionLog?>
) : () -> Unit {
    override fun invoke() {
        sessionToEdit.value = log
    }
}
