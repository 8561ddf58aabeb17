/*
 * Renders a scrollable form for registering a patient and hands the result to the caller as a
 * PatientProfile. Each field keeps its value in remembered state inside AddPatientScreen, and
 * input filters limit what can be typed. The diagnosis comes either from a preset dropdown or,
 * when the last preset is chosen, from a free-text field, and conditionValue merges the two. The
 * start date is shown as dd/MM/yyyy text and changed through a dialog that opens when
 * showDatePicker is true. Save runs the required-field checks in order and calls onSave only when
 * all of them pass, while Back and Cancel both call onCancel.
 */
package com.dalverex.ivtoxy.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.PatientProfile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

// ── Preset diagnosis list; the last entry switches to manual entry ───────
val presetDiagnoses = listOf(
    "ACL Tear",
    "Achilles Tendinitis",
    "Ankylosing Spondylitis",
    "Ankle Sprain",
    "Balance Disorder",
    "Bell's Palsy",
    "Calf Strain",
    "Carpal Tunnel Syndrome",
    "Cerebral Palsy",
    "Cervical Spondylosis",
    "Chronic Low Back Pain",
    "Chronic Neck Pain",
    "Coccydynia",
    "Contusion",
    "Cubital Tunnel Syndrome",
    "De Quervain's Tenosynovitis",
    "Diabetic Foot",
    "Disc Prolapse (Herniated Disc)",
    "Dupuytren's Contracture",
    "Flat Foot (Pes Planus)",
    "Fracture Rehabilitation",
    "Frozen Shoulder (Adhesive Capsulitis)",
    "Fibromyalgia",
    "Gait Abnormality",
    "Golfer's Elbow (Medial Epicondylitis)",
    "Groin Strain",
    "Guillain-Barré Syndrome",
    "Gout",
    "Hamstring Strain",
    "High Arch (Pes Cavus)",
    "IT Band Syndrome",
    "Joint Stiffness",
    "Kyphosis",
    "Labyrinthitis",
    "Lordosis",
    "Lumbar Spondylosis",
    "Lymphedema",
    "MCL Tear",
    "Mechanical Back Pain",
    "Meniscus Injury",
    "Multiple Sclerosis",
    "Muscle Weakness",
    "Myofascial Pain Syndrome",
    "Osteoarthritis - Hip",
    "Osteoarthritis - Knee",
    "Osteoarthritis - Shoulder",
    "Osteoporosis",
    "Paraplegia",
    "Parkinson's Disease",
    "Patellar Tendinitis",
    "Peripheral Neuropathy",
    "Piriformis Syndrome",
    "Plantar Fasciitis",
    "Post-COVID Rehabilitation",
    "Post-Operative Rehab - ACL",
    "Post-Operative Rehab - Hip",
    "Post-Operative Rehab - Knee",
    "Post-Operative Rehab - Shoulder",
    "Post-Operative Rehab - Spine",
    "Postural Dysfunction",
    "Rheumatoid Arthritis",
    "Rotator Cuff Injury",
    "Sacroiliac Joint Dysfunction",
    "Scoliosis",
    "Shoulder Dislocation",
    "Soft Tissue Injury",
    "Spinal Cord Injury",
    "Spinal Stenosis",
    "Spondylolisthesis",
    "Sports Injury",
    "Stroke (Hemiplegia)",
    "Thoracic Outlet Syndrome",
    "TMJ Disorder",
    "Tennis Elbow (Lateral Epicondylitis)",
    "Trigger Finger",
    "Vertigo (BPPV)",
    "Vestibular Neuritis",
    "Whiplash Injury",
    "Wrist Sprain",
    "OTHERS (Enter Manually)"
)

/**
 * Phone rule used on Save: exactly ten characters, all of them digits. The phone field already
 * strips non-digits and stops at ten characters, so in practice this fails only on short input.
 * For example, "98765" has length 5 and returns false.
 */
private fun isValidPhone(phone: String): Boolean = phone.length == 10 && phone.all { it.isDigit() }

/**
 * The opt-in is needed because ExposedDropdownMenuBox, DatePicker and rememberDatePickerState are
 * experimental in Material 3. All form state uses plain remember, so it survives recomposition but
 * not a configuration change or the screen leaving composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddPatientScreen(
    onSave: (PatientProfile) -> Unit,
    onCancel: () -> Unit
) {
    // ── State variables ─────────────────────────────────────────
    var name by remember { mutableStateOf("") }
    // Age stays a String so the field can be empty. It only ever holds up to three digits and is
    // converted to Int on Save.
    var age by remember { mutableStateOf("") }
    
    // Gender Dropdown State
    var gender by remember { mutableStateOf("") }
    // Controls whether the gender menu is open. Tapping the box toggles it, and picking an option
    // or dismissing the menu sets it back to false.
    var genderDropdownExpanded by remember { mutableStateOf(false) }

    // Holds only digits, at most ten, because the phone field's onValueChange enforces that.
    var phone by remember { mutableStateOf("") }
    
    // Holds the exact text of the chosen preset, or stays empty until one is picked. The value
    // "OTHERS (Enter Manually)" means the manual text is used instead.
    var selectedConditionOption by remember { mutableStateOf("") }
    // Free-text diagnosis, read only while the OTHERS entry is selected. Choosing any preset,
    // including OTHERS itself, clears it.
    var conditionManualText by remember { mutableStateOf("") }
    var conditionDropdownExpanded by remember { mutableStateOf(false) }
    
    // Recomputed on every recomposition. This literal must match the last entry of presetDiagnoses
    // and the check around the manual field, or the manual path never applies. For example,
    // selecting OTHERS and typing "Knee pain  " gives "Knee pain".
    val conditionValue = if (selectedConditionOption == "OTHERS (Enter Manually)") {
        conditionManualText.trim()
    } else {
        selectedConditionOption.trim()
    }

    // Recommended Days and Therapy Start Date with Calendar Picker (dd/MM/yyyy)
    var therapyStartDate by remember { mutableStateOf(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())) }
    // Text of up to three digits. If left empty, it is saved as 0.
    var recommendedDays by remember { mutableStateOf("") }

    // Set to true by tapping the date box. Every way out of the dialog sets it back to false: OK,
    // Cancel, or dismissing outside.
    var showDatePicker by remember { mutableStateOf(false) }
    // The picker starts on the current moment. Because this state is remembered here rather than
    // inside the dialog, the last selection is still there when the dialog is reopened.
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = System.currentTimeMillis())

    // Optional field. Save does nothing with it except trim it.
    var assignedDoctor by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }

    // Captured during composition so the Save click handler, which runs outside composition, can
    // show Toasts.
    val context = LocalContext.current
    
    // Date Picker Logic
    if (showDatePicker) {
        // Composed only while showDatePicker is true. It draws in its own dialog window above the
        // form.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    val date = datePickerState.selectedDateMillis?.let {
                        // Formats the picker's epoch millis with the same dd/MM/yyyy pattern as
                        // the initial value, so the field always shows one format. The picker's
                        // day starts at UTC midnight, so it is read in UTC.
                        SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date(it))
                    }
                    if (date != null) {
                        // When nothing is selected, the previous date stays unchanged, but the
                        // dialog still closes.
                        therapyStartDate = date
                    }
                    showDatePicker = false
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Cancel") }
            }
        ) {
            // The dialog only reads datePickerState when OK is pressed, so moving around in the
            // calendar changes nothing until confirmation.
            DatePicker(state = datePickerState)
        }
    }

    // ── Main Layout ────────────────────────────────────────────
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(20.dp)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Header
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // Calls the same onCancel as the bottom Cancel button, so both leave without calling
            // onSave.
            ElevatedButton(
                onClick = onCancel,
                colors = ButtonDefaults.elevatedButtonColors(containerColor = Color(0xFFF5F5F5))
            ) {
                Text("Back")
            }
            // Takes the spare width between the Back button and the title.
            Spacer(Modifier.weight(1f))
            Text(
                text = "Register New Patient",
                color = Color(0xFF00796B),
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        }

        Spacer(Modifier.height(24.dp))

        // Patient details section
        Text(
            text = "Patient Details",
            modifier = Modifier.align(Alignment.Start),
            color = Color(0xFF333333),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold
        )
        Spacer(Modifier.height(12.dp))

        // Name input (words capitalised, leading spaces dropped)
        OutlinedTextField(
            value = name,
            onValueChange = { name = it.trimStart() },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            keyboardOptions = KeyboardOptions(
                capitalization = KeyboardCapitalization.Words
            ),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        Spacer(Modifier.height(12.dp))

        // Age and Gender side by side
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Numeric input for Age (at most 3 digits)
            OutlinedTextField(
                value = age,
                onValueChange = { age = it.filter { c -> c.isDigit() }.take(3) },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                label = { Text("Age") },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Number
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF00796B),
                    focusedLabelColor = Color(0xFF00796B)
                )
            )

            // Gender Dropdown Menu
            ExposedDropdownMenuBox(
                expanded = genderDropdownExpanded,
                onExpandedChange = { genderDropdownExpanded = it },
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                // Read-only, so the only way to set gender is through the menu. menuAnchor ties
                // the menu's position and tap handling to this field.
                OutlinedTextField(
                    value = gender,
                    onValueChange = {},
                    readOnly = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .menuAnchor(),
                    label = { Text("Gender") },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = genderDropdownExpanded) },
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedBorderColor = Color(0xFF00796B),
                        focusedLabelColor = Color(0xFF00796B)
                    )
                )
                // Shows three fixed options. Choosing one stores its label unchanged and closes
                // the menu.
                ExposedDropdownMenu(
                    expanded = genderDropdownExpanded,
                    onDismissRequest = { genderDropdownExpanded = false }
                ) {
                    val genderOptions = listOf("Male", "Female", "Other")
                    genderOptions.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option) },
                            onClick = {
                                gender = option
                                genderDropdownExpanded = false
                            }
                        )
                    }
                }
            }
        }
        // Gap before the phone field, matching the 12 dp spacing used between all form rows.
        Spacer(Modifier.height(12.dp))

        // Phone input: digits only, at most 10
        OutlinedTextField(
            value = phone,
            onValueChange = { input ->
                phone = input.filter { it.isDigit() }.take(10)
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Phone") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Phone
            ),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        Spacer(Modifier.height(12.dp))

        // Condition dropdown with a manual-entry option
        ExposedDropdownMenuBox(
            expanded = conditionDropdownExpanded,
            onExpandedChange = { conditionDropdownExpanded = it }
        ) {
            // Shows the selected preset, including the OTHERS label itself. Read-only, so the
            // value can only come from the menu.
            OutlinedTextField(
                value = selectedConditionOption,
                onValueChange = {},
                readOnly = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
                label = { Text("Condition / Diagnosis") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = conditionDropdownExpanded) },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF00796B),
                    focusedLabelColor = Color(0xFF00796B)
                )
            )
            // The menu is as long as presetDiagnoses, which is why the form scrolls and the menu
            // can hold every entry.
            ExposedDropdownMenu(
                expanded = conditionDropdownExpanded,
                onDismissRequest = { conditionDropdownExpanded = false }
            ) {
                // Each item stores its text, clears any manual text and closes the menu. As a
                // result, switching away from OTHERS and back again starts with an empty manual
                // field.
                presetDiagnoses.forEach { option ->
                    DropdownMenuItem(
                        text = { Text(option) },
                        onClick = {
                            selectedConditionOption = option
                            conditionManualText = ""
                            conditionDropdownExpanded = false
                        }
                    )
                }
            }
        }

        // Manual condition entry field when OTHERS is selected
        if (selectedConditionOption == "OTHERS (Enter Manually)") {
            // Shown only while OTHERS is selected. Choosing a different preset removes this field
            // and its text at once.
            Spacer(Modifier.height(8.dp))
            // Leading spaces are dropped while typing, and trailing ones are removed later by the
            // trim in conditionValue.
            OutlinedTextField(
                value = conditionManualText,
                onValueChange = { conditionManualText = it.trimStart() },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Specify condition") },
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Words
                ),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF00796B),
                    focusedLabelColor = Color(0xFF00796B)
                )
            )
        }
        Spacer(Modifier.height(12.dp))

        // Therapy Start Date (dd/MM/yyyy) with calendar picker; the field is disabled so taps reach the Box
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { showDatePicker = true },
            contentAlignment = Alignment.TopStart
        ) {
            // The disabled colours are set to the accent so the field does not look greyed out. It
            // still has no focus or keyboard, so the date can only change through the picker.
            OutlinedTextField(
                value = therapyStartDate,
                onValueChange = {},
                enabled = false,
                readOnly = true,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Therapy Start Date") },
                colors = OutlinedTextFieldDefaults.colors(
                    disabledBorderColor = Color(0xFF00796B),
                    disabledLabelColor = Color(0xFF00796B)
                )
            )
        }
        // Gap before Recommended Days, which accepts up to three digits just like Age.
        Spacer(Modifier.height(12.dp))

        // Recommended Days (Numeric)
        OutlinedTextField(
            value = recommendedDays,
            onValueChange = { input ->
                recommendedDays = input.filter { it.isDigit() }.take(3)
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Recommended Days") },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Number
            ),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        // Gap before the assigned doctor field, which accepts any text without filtering.
        Spacer(Modifier.height(12.dp))

        // Doctor
        OutlinedTextField(
            value = assignedDoctor,
            onValueChange = { assignedDoctor = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Assigned Doctor") },
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        // Gap before the fixed-height notes field.
        Spacer(Modifier.height(12.dp))

        // Notes
        OutlinedTextField(
            value = notes,
            onValueChange = { notes = it },
            modifier = Modifier
                .fillMaxWidth()
                .height(80.dp),
            label = { Text("Notes") },
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )

        // Larger gap to separate the action buttons from the form fields.
        Spacer(Modifier.height(24.dp))

        // Cancel and Save buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Leaves the form without running any checks, whatever the fields hold.
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp)
            ) {
                Text("Cancel")
            }

            // The checks run in the order shown and stop at the first failure, so the user sees
            // only one Toast at a time. For example, an empty name together with a short phone
            // reports only the name. Once all checks pass, age is non-blank digits, so "42"
            // becomes 42. An empty Recommended Days falls back to 0, text fields are trimmed, and
            // the fields are not cleared after saving.
            Button(
                onClick = {
                    // Validate required fields
                    if (name.isBlank()) {
                        // isBlank also rejects a name that holds only spaces. Leading spaces
                        // cannot appear anyway, because the name filter removes them while typing.
                        Toast.makeText(context, "Name is required", Toast.LENGTH_SHORT).show()
                        // The labelled return leaves only this click lambda, not the composable,
                        // so the form stays as it is for correction.
                        return@Button
                    }
                    if (age.isBlank()) {
                        // Age can only be blank or digits at this point, so a non-blank age always
                        // converts to an Int below.
                        Toast.makeText(context, "Age is required", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    if (gender.isBlank()) {
                        // Gender is empty only if the menu was never used, since every option is
                        // non-blank.
                        Toast.makeText(context, "Gender is required", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    if (!isValidPhone(phone)) {
                        // Because isValidPhone requires exactly ten characters, a nine-digit
                        // number fails here even though input filtering accepted it.
                        Toast.makeText(context, "Phone must be exactly 10 digits", Toast.LENGTH_SHORT).show()
                        return@Button
                    }
                    if (conditionValue.isBlank()) {
                        // Checks the derived value, so selecting OTHERS with an empty or all-space
                        // manual entry fails the same way as selecting nothing.
                        Toast.makeText(context, "Condition/Diagnosis is required", Toast.LENGTH_SHORT).show()
                        return@Button
                    }

                    onSave(
                        PatientProfile(
                            name =              name.trim(),
                            age =               age.toIntOrNull() ?: 0,
                            gender =            gender.trim(),
                            phone =             phone,
                            condition =         conditionValue,
                            therapyStartDate =  therapyStartDate,
                            assignedDoctor =    assignedDoctor.trim(),
                            recommendedDays =   recommendedDays.toIntOrNull() ?: 0,
                            notes =             notes.trim()
                        )
                    )
                    Toast.makeText(context, "Patient registered!", Toast.LENGTH_SHORT).show()
                },
                modifier = Modifier
                    .weight(1f)
                    .height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
            ) {
                // Button label. All the behaviour is in the onClick lambda above.
                Text("Save")
            }
        }

        // Bottom gap so the buttons do not sit flush against the end of the scroll area.
        Spacer(Modifier.height(32.dp))
    }
}
