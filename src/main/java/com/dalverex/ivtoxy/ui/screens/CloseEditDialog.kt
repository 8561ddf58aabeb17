/*
 * Callback that hides the edit dialog by clearing showEditDialog.
 */
package com.dalverex.ivtoxy.ui.screens

internal class CloseEditDialog(
    private val showEditDialog: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() { showEditDialog.value = false }
}
