/*
 * Provides thin read and write helpers over Compose MutableState holders for a session form, plus
 * two functions that turn the chosen protocols into text. Every helper takes the state object as a
 * parameter, so the caller owns the holders and these functions keep no state of their own. Writes
 * go straight to the holder's value, which Compose observes, so any composable reading that holder
 * is scheduled to recompose. The protocol formatters read the selected-protocol set together with
 * the IVT duration, IVT body area and manual-text holders, so the text only reflects input already
 * written to those holders.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

// State getters and setters for the session form fields, photo and video flags, and
// the helpers that turn the selected protocols into display text.

internal fun getPain(painState: MutableState<String>) = painState.value

private fun setPain(painState: MutableState<String>, value: String) {
    // Assigns without trimming, parsing or range checks, so whatever text arrives, including an
    // empty string, is stored as is; every String setter below behaves the same way.
    painState.value = value
}

internal fun getMobility(mobilityState: MutableState<String>) = mobilityState.value

private fun setMobility(mobilityState: MutableState<String>, value: String) {
    mobilityState.value = value
}

internal fun getRom(romState: MutableState<String>) = romState.value

private fun setRom(romState: MutableState<String>, value: String) {
    romState.value = value
}

private fun getHeartRate(heartRateState: MutableState<String>) = heartRateState.value

private fun setHeartRate(heartRateState: MutableState<String>, value: String) {
    heartRateState.value = value
}

internal fun getSpo2(spo2State: MutableState<String>) = spo2State.value

private fun setSpo2(spo2State: MutableState<String>, value: String) {
    spo2State.value = value
}

internal fun getSystolicBp(systolicBpState: MutableState<String>) = systolicBpState.value

private fun setSystolicBp(systolicBpState: MutableState<String>, value: String) {
    systolicBpState.value = value
}

internal fun getDiastolicBp(diastolicBpState: MutableState<String>) = diastolicBpState.value

private fun setDiastolicBp(diastolicBpState: MutableState<String>, value: String) {
    diastolicBpState.value = value
}

internal fun getHeightCm(heightCmState: MutableState<String>) = heightCmState.value

private fun setHeightCm(heightCmState: MutableState<String>, value: String) {
    heightCmState.value = value
}

internal fun getWeightKg(weightKgState: MutableState<String>) = weightKgState.value

private fun setWeightKg(weightKgState: MutableState<String>, value: String) {
    weightKgState.value = value
}

internal fun getShortHistory(shortHistoryState: MutableState<String>) = shortHistoryState.value

internal fun setShortHistory(shortHistoryState: MutableState<String>, value: String) {
    shortHistoryState.value = value
}

/**
 * Returns the set currently held; the Set type offers no way to change it in place, so selection
 * changes go through setSelectedProtocols with a new set.
 */
internal fun getSelectedProtocols(selectedProtocolsState: MutableState<Set<String>>) =
    selectedProtocolsState.value

internal fun setSelectedProtocols(
    selectedProtocolsState: MutableState<Set<String>>,
    value: Set<String>
) {
    // Replaces the whole set, so toggling one protocol means building a new set from the old one
    // with that entry added or removed and passing it here.
    selectedProtocolsState.value = value
}

internal fun getShowProtocolDialog(showProtocolDialogState: MutableState<Boolean>) =
    showProtocolDialogState.value

internal fun setShowProtocolDialog(
    showProtocolDialogState: MutableState<Boolean>,
    value: Boolean
) {
    showProtocolDialogState.value = value
}

/**
 * The duration and body area are spliced into the IVT-OXY label by protocolLabel and buildProtocol
 * with no number check, so a blank duration yields text such as "IVT-OXY -  Mins - Knee".
 */
internal fun getIvtDuration(ivtDurationState: MutableState<String>) = ivtDurationState.value

internal fun setIvtDuration(ivtDurationState: MutableState<String>, value: String) {
    ivtDurationState.value = value
}

internal fun getIvtBodyArea(ivtBodyAreaState: MutableState<String>) = ivtBodyAreaState.value

internal fun setIvtBodyArea(ivtBodyAreaState: MutableState<String>, value: String) {
    ivtBodyAreaState.value = value
}

/**
 * The formatters use this text only when "Other (Type Manually)" is selected; if it is blank or
 * only whitespace they fall back to the word "Other".
 */
internal fun getManualProtocolText(manualProtocolTextState: MutableState<String>) =
    manualProtocolTextState.value

internal fun setManualProtocolText(
    manualProtocolTextState: MutableState<String>,
    value: String
) {
    manualProtocolTextState.value = value
}

internal fun getDuration(durationState: MutableState<String>) = durationState.value

private fun setDuration(durationState: MutableState<String>, value: String) {
    durationState.value = value
}

internal fun getNotes(notesState: MutableState<String>) = notesState.value

private fun setNotes(notesState: MutableState<String>, value: String) {
    notesState.value = value
}

internal fun getValidationError(validationErrorState: MutableState<String>) =
    validationErrorState.value

internal fun setValidationError(validationErrorState: MutableState<String>, value: String) {
    validationErrorState.value = value
}

internal fun getHomeCareRx(homeCareRxState: MutableState<String>) = homeCareRxState.value

internal fun setHomeCareRx(homeCareRxState: MutableState<String>, value: String) {
    homeCareRxState.value = value
}

internal fun getCurrentPhotoPath(currentPhotoPathState: MutableState<String?>) =
    currentPhotoPathState.value

/**
 * Accepts null, so passing null clears the stored photo path; the video path setter below behaves
 * the same way.
 */
internal fun setCurrentPhotoPath(currentPhotoPathState: MutableState<String?>, value: String?) {
    currentPhotoPathState.value = value
}

internal fun getCurrentVideoPath(currentVideoPathState: MutableState<String?>) =
    currentVideoPathState.value

internal fun setCurrentVideoPath(currentVideoPathState: MutableState<String?>, value: String?) {
    currentVideoPathState.value = value
}

internal fun getTriggerPhotoIntent(triggerPhotoIntentState: MutableState<Boolean>) =
    triggerPhotoIntentState.value

internal fun setTriggerPhotoIntent(
    triggerPhotoIntentState: MutableState<Boolean>,
    value: Boolean
) {
    triggerPhotoIntentState.value = value
}

internal fun getTriggerVideoIntent(triggerVideoIntentState: MutableState<Boolean>) =
    triggerVideoIntentState.value

internal fun setTriggerVideoIntent(
    triggerVideoIntentState: MutableState<Boolean>,
    value: Boolean
) {
    triggerVideoIntentState.value = value
}

internal fun getPhotoAvailable(photoAvailableState: MutableState<Boolean>) =
    photoAvailableState.value

internal fun setPhotoAvailable(photoAvailableState: MutableState<Boolean>, value: Boolean) {
    photoAvailableState.value = value
}

internal fun getVideoAvailable(videoAvailableState: MutableState<Boolean>) =
    videoAvailableState.value

internal fun setVideoAvailable(videoAvailableState: MutableState<Boolean>, value: Boolean) {
    videoAvailableState.value = value
}

internal fun getPhotoScale(photoScaleState: MutableState<Float>) = photoScaleState.value

internal fun setPhotoScale(photoScaleState: MutableState<Float>, value: Float) {
    // The scale is stored unclamped, so any zoom limits must be applied by the caller before this
    // write.
    photoScaleState.value = value
}

internal fun getPhotoOffset(photoOffsetState: MutableState<Offset>) = photoOffsetState.value

internal fun setPhotoOffset(photoOffsetState: MutableState<Offset>, value: Offset) {
    // Offset is an immutable value, so the whole pan position is replaced in one write rather than
    // by updating x and y separately.
    photoOffsetState.value = value
}

// Short display label for a single protocol.
internal fun protocolLabel(
    ivtDurationState: MutableState<String>,
    ivtBodyAreaState: MutableState<String>,
    manualProtocolTextState: MutableState<String>,
    protocol: String
): String = when (protocol) {
    "IVT-OXY Treatment" -> "IVT-OXY - ${getIvtDuration(ivtDurationState)} Mins - ${getIvtBodyArea(ivtBodyAreaState)}"
    "Other (Type Manually)" -> getManualProtocolText(manualProtocolTextState).ifBlank { "Other" }
    else -> protocol
}

// Joins all selected protocols into one line, separated by " | ".
internal fun buildProtocol(
    selectedProtocolsState: MutableState<Set<String>>,
    ivtDurationState: MutableState<String>,
    ivtBodyAreaState: MutableState<String>,
    manualProtocolTextState: MutableState<String>
): String {
    // Maps each selected protocol in the set's own iteration order and joins the parts with " | ".
    // It spells out the full "IVT-OXY Treatment" name, where protocolLabel shortens it to "IVT-OXY".
    // For example, with the IVT-OXY and manual entries selected in that order, duration "30", body
    // area "Knee" and blank manual text, the result is "IVT-OXY Treatment - 30 Mins - Knee |
    // Other". An empty selection yields an empty string, and unknown protocol names pass through
    // unchanged.
    return getSelectedProtocols(selectedProtocolsState).toList().map { p ->
        when (p) {
            "IVT-OXY Treatment" ->
                "IVT-OXY Treatment - ${getIvtDuration(ivtDurationState)} Mins - ${getIvtBodyArea(ivtBodyAreaState)}"
            "Other (Type Manually)" ->
                getManualProtocolText(manualProtocolTextState).ifBlank { "Other" }
            else -> p
        }
    }.joinToString(" | ")
}
