/*
 * Closes the delete confirmation popup by clearing its visibility flag; the typed password and
 * error text stay as they are.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

// Aksi singkat untuk menutup popup konfirmasi hapus.
internal class DismissDeleteConfirmAction(
    private val showDeleteConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showDeleteConfirm.value = false
    }
}
