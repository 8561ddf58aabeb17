/*
 * Callback that copies each input string, unfiltered, into the shared treatment protocol state.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

class TreatmentProtocolSetter(
    private val treatmentProtocol: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        treatmentProtocol.value = value
    }
}
