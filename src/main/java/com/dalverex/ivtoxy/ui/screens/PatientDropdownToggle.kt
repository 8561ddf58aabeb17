/*
 * Stores each Boolean it receives in the shared expanded-state holder, replacing whatever value
 * was there before.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

/** Sets the expanded state of the patient dropdown. */
internal class PatientDropdownToggle(
    private val patientDropdownExpanded: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(expanded: Boolean) {
        patientDropdownExpanded.value = expanded
    }
}
