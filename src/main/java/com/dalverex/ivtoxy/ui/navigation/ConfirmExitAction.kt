/*
 * Hides the exit dialog, then runs the exit callback.
 */
package com.dalverex.ivtoxy.ui.navigation

import androidx.compose.runtime.MutableState

internal class ConfirmExitAction(
    private val showExitDialog: MutableState<Boolean>,
    private val onExitApp: () -> Unit
) : () -> Unit {
    override fun invoke() {
        // The flag is cleared before exiting, so the dialog is already hidden.
        showExitDialog.value = false
        onExitApp()
    }
}
