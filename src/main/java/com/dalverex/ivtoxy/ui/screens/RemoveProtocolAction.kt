/*
 * Removes one protocol from the selected set and clears the validation message. It assigns a new
 * set rather than changing the old one, so readers of the state see the update.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

internal class RemoveProtocolAction(
    private val protocol: String,
    private val selectedProtocols: MutableState<Set<String>>,
    private val validationError: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        selectedProtocols.value = selectedProtocols.value - protocol
        validationError.value = ""
    }
}
