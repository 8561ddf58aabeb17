/*
 * Copies every typed deletion password into shared state unfiltered, unlike the amount handlers,
 * which reject malformed text.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

// Aksi input password hapus.
internal class DeletePasswordInputHandler(
    private val delPass: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        delPass.value = value
    }
}
