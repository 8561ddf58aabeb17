/*
 * Callback that hides the edit dialog by clearing showEditDialog.
 */
package com.dalverex.ivtoxy.ui.screens

private class CloseEditDialog(
    private val showEditDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showEditDialog.value = false }
}
