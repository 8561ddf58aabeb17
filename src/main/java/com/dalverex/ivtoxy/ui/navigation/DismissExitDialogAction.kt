/*
 * Closes the exit dialog by setting its shared flag to false, without exiting.
 */
package com.dalverex.ivtoxy.ui.navigation

import androidx.compose.runtime.MutableState

internal class DismissExitDialogAction(
    private val showExitDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showExitDialog.value = false
    }
}
