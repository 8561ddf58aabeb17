/*
 * Copies each password-field edit into the state that DeletePatientAction verifies on
 * confirmation.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

internal class DeletePasswordChangeAction(private val delPass: MutableState<String>) : (String) -> Unit {
    override fun invoke(value: String) {
        delPass.value = value
    }
}
