/*
 * Edits one recorded session in a dialog: the scores, vitals, duration, height and weight, the
 * treatment protocol and the remarks, each field starting from the stored value. The input filters
 * keep each field to its allowed characters, and Save runs EditVitalsSaveAction, which checks the
 * ranges and hands the edited copy of the log to onSave; a failed check shows its message instead.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.TherapySessionLog

/**
 * The field states are remembered per log, so opening the dialog for another session starts from
 * that session's values. An unrecorded height or weight (0) starts empty.
 */
@Composable
fun EditVitalsDialog(
    log: TherapySessionLog,
    onSave: (TherapySessionLog) -> Unit,
    onDismiss: () -> Unit
) {
    // Numeric values are held as text so a field can be cleared while editing; each score starts
    // from its stored value's toString, so a pain level of 7 starts as "7".
    val painLevel = remember(log) { mutableStateOf(log.painLevel.toString()) }
    val mobilityLevel = remember(log) { mutableStateOf(log.mobilityLevel.toString()) }
    val romScore = remember(log) { mutableStateOf(log.romScore.toString()) }
    val spo2 = remember(log) { mutableStateOf(log.spo2.toString()) }
    val systolicBp = remember(log) { mutableStateOf(log.systolicBp.toString()) }
    val diastolicBp = remember(log) { mutableStateOf(log.diastolicBp.toString()) }
    // Duration starts from its stored value's text even when that value is zero, unlike height and
    // weight.
    val durationMinutes = remember(log) { mutableStateOf(log.durationMinutes.toString()) }
    // fmtBodyNum rather than toString keeps a whole height such as 170f as "170" instead of
    // "170.0", and turns an unrecorded 0 into an empty field.
    val heightCm = remember(log) { mutableStateOf(fmtBodyNum(log.heightCm)) }
    val weightKg = remember(log) { mutableStateOf(fmtBodyNum(log.weightKg)) }
    val treatmentProtocol = remember(log) { mutableStateOf(log.treatmentProtocol) }
    val remarks = remember(log) { mutableStateOf(log.remarks) }
    // Blank means no error; within this dialog only the save action is given this state, so a
    // message stays shown while the user edits until a later Save changes it.
    val validationError = remember(log) { mutableStateOf("") }
    // The keyboard type only suggests which keys to show; the input filters below decide which
    // characters reach each state, and Decimal is used just for height and weight, which can have
    // a fractional part.
    val numberKeys = KeyboardOptions(keyboardType = KeyboardType.Number)
    val decimalKeys = KeyboardOptions(keyboardType = KeyboardType.Decimal)

    // The back key or a tap outside calls onDismiss exactly like Cancel, so every edit is dropped
    // unless Save went through.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Edit Session - ${log.date}", fontWeight = FontWeight.Bold) },
        text = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Fields are paired two to a row, each with weight(1f), so each takes half of the
                // row's width.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The filter object is built from the field's own state and passed as
                    // onValueChange, so typed text reaches the state only through it; a new filter
                    // is created on every recomposition.
                    OutlinedTextField(
                        value = painLevel.value, onValueChange = PainLevelInputFilter(painLevel),
                        label = { Text("Pain (0-10)") }, singleLine = true,
                        keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = mobilityLevel.value, onValueChange = MobilityLevelInputFilter(mobilityLevel),
                        label = { Text("Mobility (0-10)") }, singleLine = true,
                        keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                    )
                }
                // ROM and SpO2 share a row and both use the whole-number keyboard.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = romScore.value, onValueChange = RomScoreInputFilter(romScore),
                        label = { Text("ROM (0-10)") }, singleLine = true,
                        keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                    )
                    // SpO2 is entered as a whole-number percentage.
                    OutlinedTextField(
                        value = spo2.value, onValueChange = Spo2InputFilter(spo2),
                        label = { Text("SpO2 %") }, singleLine = true,
                        keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                    )
                }
                // Systolic and diastolic pressure sit side by side, each entered as a whole
                // number.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = systolicBp.value, onValueChange = SystolicBpInputFilter(systolicBp),
                        label = { Text("Systolic BP") }, singleLine = true,
                        keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = diastolicBp.value, onValueChange = DiastolicBpInputFilter(diastolicBp),
                        label = { Text("Diastolic BP") }, singleLine = true,
                        keyboardOptions = numberKeys, modifier = Modifier.weight(1f)
                    )
                }
                // Height and weight share a row and use the decimal keyboard, since either may
                // hold a value such as 72.5.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = heightCm.value, onValueChange = HeightInputFilter(heightCm),
                        label = { Text("Height (cm)") }, singleLine = true,
                        keyboardOptions = decimalKeys, modifier = Modifier.weight(1f)
                    )
                    OutlinedTextField(
                        value = weightKg.value, onValueChange = WeightInputFilter(weightKg),
                        label = { Text("Weight (kg)") }, singleLine = true,
                        keyboardOptions = decimalKeys, modifier = Modifier.weight(1f)
                    )
                }
                // Duration takes the full width, in whole minutes.
                OutlinedTextField(
                    value = durationMinutes.value, onValueChange = DurationMinutesFilter(durationMinutes),
                    label = { Text("Duration (mins)") }, singleLine = true,
                    keyboardOptions = numberKeys, modifier = Modifier.fillMaxWidth()
                )
                // Free-text fields go through setter objects built from their state, in the same
                // way the numeric fields use filters.
                OutlinedTextField(
                    value = treatmentProtocol.value, onValueChange = TreatmentProtocolSetter(treatmentProtocol),
                    label = { Text("Treatment Protocol") }, modifier = Modifier.fillMaxWidth()
                )
                // Remarks is not single-line and opens three lines tall, so longer notes fit
                // without scrolling the field.
                OutlinedTextField(
                    value = remarks.value, onValueChange = RemarksSetter(remarks),
                    label = { Text("Remarks") }, minLines = 3, modifier = Modifier.fillMaxWidth()
                )
                // The message appears under the last field, inside the scrolling column, so the
                // user may need to scroll down to see it.
                if (validationError.value.isNotBlank()) {
                    Text(validationError.value, color = Color(0xFFDC2626), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
            }
        },
        confirmButton = {
            Button(
                onClick = EditVitalsSaveAction(
                    onSave = onSave,
                    log = log,
                    painLevelState = painLevel,
                    mobilityLevelState = mobilityLevel,
                    spo2State = spo2,
                    romScoreState = romScore,
                    systolicBpState = systolicBp,
                    diastolicBpState = diastolicBp,
                    durationMinutesState = durationMinutes,
                    heightCmState = heightCm,
                    weightKgState = weightKg,
                    validationErrorState = validationError,
                    treatmentProtocolState = treatmentProtocol,
                    remarksState = remarks,
                ),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
            ) { Text("Save") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } }
    )
}
