/*
 * Checks the text of an edit form for session vitals and, only when every check passes, hands the
 * save callback a copy of the log holding the parsed numbers. All values are read from the Compose
 * states when the action runs, so one instance can serve as a click handler across recompositions.
 * The first failed check writes its message into the error state and returns without saving, and
 * the other states are left untouched.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import com.dalverex.ivtoxy.data.TherapySessionLog

internal class EditVitalsSaveAction(
    private val onSave: (TherapySessionLog) -> Unit,
    private val log: TherapySessionLog,
    private val painLevelState: MutableState<String>,
    private val mobilityLevelState: MutableState<String>,
    private val spo2State: MutableState<String>,
    private val romScoreState: MutableState<String>,
    private val systolicBpState: MutableState<String>,
    private val diastolicBpState: MutableState<String>,
    private val durationMinutesState: MutableState<String>,
    private val heightCmState: MutableState<String>,
    private val weightKgState: MutableState<String>,
    private val validationErrorState: MutableState<String>,
    private val treatmentProtocolState: MutableState<String>,
    private val remarksState: MutableState<String>,
) : Function0<Unit> {
    override fun invoke() {
        // Every field is parsed before any check runs. Blank or non-numeric text becomes null,
        // which the required-field checks below reject. Duration is never checked and falls back
        // to 0, while height and weight are optional.
        val pain = painLevelState.value.trim().toIntOrNull()
        val mobility = mobilityLevelState.value.trim().toIntOrNull()
        val spo2 = spo2State.value.trim().toIntOrNull()
        val romScore = romScoreState.value.trim().toIntOrNull()
        val systolic = systolicBpState.value.trim().toIntOrNull()
        val diastolic = diastolicBpState.value.trim().toIntOrNull()
        val duration = durationMinutesState.value.trim().toIntOrNull()
        val heightCm = heightCmState.value.trim().toFloatOrNull()
        val weightKg = weightKgState.value.trim().toFloatOrNull()
        // Checks run in a fixed order and only the first failure is reported. For pain "11" with
        // an empty mobility field, the message names pain.
        if (pain == null || pain !in 0..10) {
            validationErrorState.value = "Pain must be 0-10"
            return
        }
        if (mobility == null || mobility !in 0..10) {
            validationErrorState.value = "Mobility must be 0-10"
            return
        }
        if (romScore == null || romScore !in 0..10) {
            validationErrorState.value = "ROM must be 0-10"
            return
        }
        if (spo2 == null || spo2 !in 50..100) {
            validationErrorState.value = "SpO2 must be 50-100"
            return
        }
        if (systolic == null || systolic !in 50..300) {
            validationErrorState.value = "Systolic BP must be 50-300"
            return
        }
        if (diastolic == null || diastolic !in 30..200) {
            validationErrorState.value = "Diastolic BP must be 30-200"
            return
        }
        // Equal readings fail as well: 120 over 80 passes, but 80 over 80 does not.
        if (systolic <= diastolic) {
            validationErrorState.value = "Systolic must be higher than Diastolic"
            return
        }
        // Blankness is compared on the raw text. Height "170" with an empty weight is rejected,
        // while both empty passes and saves 0 for each.
        if (heightCmState.value.isBlank() != weightKgState.value.isBlank()) {
            validationErrorState.value = "Fill both Height and Weight (or leave both empty)"
            return
        }
        if (heightCm != null && heightCm !in 30f..250f) {
            validationErrorState.value = "Height must be 30-250 cm"
            return
        }
        if (weightKg != null && weightKg !in 1f..300f) {
            validationErrorState.value = "Weight must be 1-300 kg"
            return
        }
        onSave(
            log.copy(
                treatmentProtocol = treatmentProtocolState.value.trim(),
                durationMinutes = duration ?: 0,
                painLevel = pain,
                mobilityLevel = mobility,
                spo2 = spo2,
                romScore = romScore,
                systolicBp = systolic,
                diastolicBp = diastolic,
                remarks = remarksState.value,
                heightCm = heightCm ?: 0f,
                weightKg = weightKg ?: 0f,
            )
        )
    }
}
