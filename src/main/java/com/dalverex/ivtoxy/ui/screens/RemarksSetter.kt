/*
 * Callback that copies each input string, unfiltered, into the shared remarks state.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

class RemarksSetter(
    private val remarks: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        remarks.value = value
    }
}
