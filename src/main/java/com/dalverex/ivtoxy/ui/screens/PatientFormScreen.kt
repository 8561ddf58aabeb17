/*
 * Shows a scrollable form for creating or editing a PatientProfile, with one remembered state
 * variable per field, each seeded once from initialProfile. Edits to the name, age, gender,
 * condition and date inputs clear the red validation message. The condition comes either from the
 * fixed list below or, through the list's last entry, from a free-text field. The start date is
 * picked in a dialog and kept as a "yyyy-MM-dd" string. Save checks the mandatory fields and hands
 * a copy of initialProfile with the form's values to onSave, and Cancel only calls onCancel.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.PatientProfile

/**
 * Choices for the condition dropdown, shown in this order. The last entry acts as a switch to
 * manual entry: the code drops it with dropLast(1) when deciding whether a stored condition is
 * custom, and matches its exact text in the menu click handler, so it must stay last and keep the
 * same wording.
 */
private val conditionLibrary = listOf(
    "ACL Tear / Reconstruction",
    "Adhesive Capsulitis (Frozen Shoulder)",
    "Ankylosing Spondylitis",
    "Ankle Sprain / Instability",
    "Baker's Cyst",
    "Bicipital Tendinitis",
    "Bone Fracture (Post-Op Rehab)",
    "Bursitis (Hip/Knee/Shoulder)",
    "Carpal Tunnel Syndrome",
    "Cervical Disc Herniation",
    "Cervical Radiculopathy",
    "Cervical Spondylosis",
    "Complex Regional Pain Syndrome (CRPS)",
    "De Quervain's Tenosynovitis",
    "Fibromyalgia",
    "Foot Drop / Peroneal Nerve Injury",
    "Golfer's Elbow (Medial Epicondylitis)",
    "Gout",
    "Hamstring Strain / Tear",
    "Hand Rehabilitation (Post Trauma/Surgery)",
    "Heel Spur",
    "Herniated Disc (Lumbar/Cervical)",
    "Iliotibial Band Syndrome (ITBS)",
    "Impingement Syndrome (Shoulder)",
    "Joint Replacement Rehab (Total Knee/Hip)",
    "Juvenile Idiopathic Arthritis",
    "Kyphosis",
    "Lateral Epicondylitis (Tennis Elbow)",
    "Ligament Sprain (General)",
    "Low Back Pain (Chronic/Acute)",
    "Lumbar Spondylolisthesis",
    "Lumbar Spinal Stenosis",
    "Meniscus Tear",
    "Muscle Contusion / Haematoma",
    "Muscle Strain (General)",
    "Neck Pain (Cervicogenic)",
    "Nerve Injury / Peripheral Neuropathy",
    "Osteoarthritis (General)",
    "Osteoarthritis (Knee)",
    "Osteoarthritis (Hip)",
    "Osteoporosis (Rehabilitation)",
    "Patellar Dislocation / Subluxation",
    "Patellar Tendinitis (Jumper's Knee)",
    "Piriformis Syndrome",
    "Plantar Fasciitis",
    "Post-Mastectomy Rehabilitation",
    "Postural Dysfunction / Syndrome",
    "Rheumatoid Arthritis (Rehab)",
    "Rotator Cuff Tear / Repair",
    "Runner's Knee (Patellofemoral Pain)",
    "Sacroiliac Joint Dysfunction",
    "Sciatica",
    "Scoliosis",
    "Shin Splints (Medial Tibial Stress Syndrome)",
    "Shoulder Dislocation / Instability",
    "Spinal Cord Injury (Rehabilitation)",
    "Spondylolisthesis",
    "Sports Injury (General)",
    "Tendinitis (General)",
    "Tenosynovitis",
    "Thoracic Outlet Syndrome",
    "TMJ (Temporomandibular Joint) Disorders",
    "Trigger Finger / Thumb",
    "Whiplash Injury",
    "Wrist Sprain / Strain",
    "Other (Type Manually)"
)

/**
 * Holds all form state locally and reports back only through the two callbacks. Nothing is saved
 * until Save passes validation, and Cancel discards every edit.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProfileFormScreen(initialProfile: PatientProfile, onSave: (PatientProfile) -> Unit, onCancel: () -> Unit) {
    // Never changed on this screen. It is shown read-only and passed back unchanged on save, and
    // an empty value only changes what the disabled field displays.
    var uniqueId by remember { mutableStateOf(initialProfile.uniqueId) }
    var name by remember { mutableStateOf(initialProfile.name) }
    // Age is edited as text. A stored age of 0 is shown as an empty field, so a profile whose age
    // is 0 reopens blank and fails validation until an age is typed.
    var age by remember { mutableStateOf(if (initialProfile.age == 0) "" else initialProfile.age.toString()) }
    var gender by remember { mutableStateOf(initialProfile.gender) }
    var phone by remember { mutableStateOf(initialProfile.phone) }
    // True while the condition menu is open. It is toggled by the menu box and cleared on dismiss
    // or on any choice.
    var expandedConditionDropdown by remember { mutableStateOf(false) }
    
    // Condition parsing state
    var selectedCondition by remember { mutableStateOf(initialProfile.condition) }
    // True when a non-empty stored condition matches none of the real library entries, so the
    // sentinel itself is excluded. For example, "Gout" gives false, "Post-stroke gait" gives true,
    // and "" gives false, leaving the field blank.
    var isOtherCondition by remember { mutableStateOf(initialProfile.condition != "" && initialProfile.condition !in conditionLibrary.dropLast(1)) }
    // Reads the isOtherCondition value set just above. Only a custom condition pre-fills the
    // manual text, and selectedCondition still holds the same string but is ignored at save while
    // isOtherCondition is true.
    var manualConditionText by remember { mutableStateOf(if (isOtherCondition) initialProfile.condition else "") }
    
    // An empty string means no date has been chosen yet. Otherwise it holds the "yyyy-MM-dd" text
    // written by the dialog's OK button.
    var therapyStartDate by remember { mutableStateOf(initialProfile.therapyStartDate) }
    var assignedDoctor by remember { mutableStateOf(initialProfile.assignedDoctor) }
    // Empty means no message is shown. Save sets it, and most input handlers reset it so the
    // message disappears as soon as the user edits.
    var validationError by remember { mutableStateOf("") }

    // Date Picker state
    var showDatePicker by remember { mutableStateOf(false) }
    
    // Sets the date the picker first highlights. A stored date is parsed back to millis, and a
    // date that fails to parse gives null, so nothing is highlighted. With no stored date the
    // picker starts on the current time, while therapyStartDate stays empty until OK is pressed.
    // The picker's days start at UTC midnight, so the date is parsed and formatted in UTC.
    val selectedDateInitialMillis = if (initialProfile.therapyStartDate.isNotEmpty()) {
        try {
            val df = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
            // parse returns a nullable Date, so a null result also leaves the picker with no
            // selection instead of throwing.
            df.parse(initialProfile.therapyStartDate)?.time
        } catch (e: Exception) {
            null
        }
    } else {
        System.currentTimeMillis()
    }
    
    // The initial millis are used only when this state is first created. Later recompositions
    // recompute the value above, but it does not move the picker's selection.
    val datePickerState = rememberDatePickerState(initialSelectedDateMillis = selectedDateInitialMillis)

    // The form scrolls vertically so every field and the buttons can be reached on short screens.
    // The date dialog is declared after this Column, not inside it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An id of 0L is treated as a profile not yet saved, which picks the "Add" title.
        Text(
            text = if (initialProfile.id == 0L) "Add New Profile" else "Edit Profile",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF00796B)
        )
        // Gap between the title and the first field.
        Spacer(modifier = Modifier.height(24.dp))

        // 1. Unique ID (Disabled Text Field)
        OutlinedTextField(
            value = if (uniqueId.isEmpty()) "Auto-generated on save" else uniqueId,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            enabled = false,
            readOnly = true,
            label = { Text("Unique ID") },
            colors = OutlinedTextFieldDefaults.colors(
                disabledTextColor = Color.Black,
                disabledBorderColor = Color(0xFFCCCCCC),
                disabledLabelColor = Color.Gray
            )
        )
        // Same 12.dp gap used between every pair of fields.
        Spacer(modifier = Modifier.height(12.dp))

        // 2. Name (Mandatory)
        OutlinedTextField(
            value = name,
            onValueChange = { 
                name = it
                validationError = ""
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name *") },
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        // The age filter below keeps only digits, so typing or pasting "4a2" stores "42". There is
        // no length limit, and a value too large for Int becomes 0 through toIntOrNull at save.
        Spacer(modifier = Modifier.height(12.dp))

        // 3. Age (Mandatory Integer Keyboard)
        OutlinedTextField(
            value = age,
            onValueChange = { 
                age = it.filter { c -> c.isDigit() }
                validationError = ""
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Age *") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        // The gender label sits above a row of buttons rather than inside a text field.
        Spacer(modifier = Modifier.height(12.dp))

        // 4. Gender (Mandatory toggle buttons: Male, Female, Other)
        Text(
            text = "Gender *",
            modifier = Modifier
                .align(Alignment.Start)
                .padding(start = 8.dp, bottom = 4.dp),
            color = Color.Gray,
            fontSize = 14.sp
        )
        // Three equal-width buttons, each with weight 1f, work as a single-choice toggle.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The stored gender is the button label itself. A stored value not in this list
            // highlights no button but still passes the non-blank check.
            val genders = listOf("Male", "Female", "Other")
            genders.forEach { g ->
                val isSelected = (gender == g)
                // The selected button uses filled teal colours, and the others use outlined
                // colours with a grey border. The selected one is found by string equality with
                // gender.
                Button(
                    onClick = { 
                        gender = g
                        validationError = ""
                    },
                    modifier = Modifier
                        .weight(1f)
                        .height(40.dp),
                    shape = RoundedCornerShape(8.dp),
                    colors = if (isSelected) ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B), contentColor = Color.White) else ButtonDefaults.outlinedButtonColors(contentColor = Color.Gray),
                    border = if (!isSelected) BorderStroke(1.dp, Color.Gray) else null,
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // The 12.sp text size and zero content padding let the labels fit inside the
                    // 40.dp-high buttons.
                    Text(text = g, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
            }
        }
        // Gap before the optional phone field.
        Spacer(modifier = Modifier.height(12.dp))

        // 5. Phone Number (Optional, phone keyboard)
        OutlinedTextField(
            value = phone,
            onValueChange = { phone = it.filter { char -> char.isDigit() || char == '+' } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Phone") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )
        // The field below shows "Other: " plus the manual text while manual entry is on. Its
        // onValueChange ignores input, so custom text is typed only in the separate field further
        // down.
        Spacer(modifier = Modifier.height(12.dp))

        // 6. Condition (Mandatory dropdown menu with manual override option)
        ExposedDropdownMenuBox(
            expanded = expandedConditionDropdown,
            onExpandedChange = { expandedConditionDropdown = !expandedConditionDropdown }
        ) {
            // menuAnchor ties the dropdown's position to this field. When a library entry is
            // chosen, readOnly keeps the keyboard from opening.
            OutlinedTextField(
                value = if (isOtherCondition) "Other: $manualConditionText" else selectedCondition,
                onValueChange = {},
                modifier = Modifier
                    .fillMaxWidth()
                    .menuAnchor(),
                readOnly = !isOtherCondition,
                label = { Text("Condition *") },
                trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expandedConditionDropdown) },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF00796B),
                    focusedLabelColor = Color(0xFF00796B)
                )
            )
            // Lists every library entry, including the manual-entry sentinel at the end.
            ExposedDropdownMenu(
                expanded = expandedConditionDropdown,
                onDismissRequest = { expandedConditionDropdown = false }
            ) {
                // The click handler compares against the sentinel's exact text to choose between
                // manual entry and a listed condition.
                conditionLibrary.forEach { c ->
                    DropdownMenuItem(
                        text = { Text(c) },
                        onClick = {
                            if (c == "Other (Type Manually)") {
                                // Choosing manual entry clears both texts, so the resolved
                                // condition is blank and Save fails until something is typed. For
                                // example, switching from "Gout" to manual and saving right away
                                // shows the error.
                                isOtherCondition = true
                                manualConditionText = ""
                                selectedCondition = ""
                            } else {
                                // Choosing a listed entry leaves any manual text in place, but it
                                // is ignored because resolution at save depends only on
                                // isOtherCondition.
                                isOtherCondition = false
                                selectedCondition = c
                            }
                            expandedConditionDropdown = false
                            validationError = ""
                        }
                    )
                }
            }
        }
        // The free-text condition field exists only while manual entry is on.
        if (isOtherCondition) {
            // Keeps the manual field close to the dropdown it belongs to.
            Spacer(modifier = Modifier.height(8.dp))
            // Holds the custom condition that Save uses while manual entry is on.
            OutlinedTextField(
                value = manualConditionText,
                onValueChange = { 
                    manualConditionText = it
                    validationError = ""
                },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Specify condition *") },
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF00796B),
                    focusedLabelColor = Color(0xFF00796B)
                )
            )
        }
        // Gap before the date section.
        Spacer(modifier = Modifier.height(12.dp))

        // 7. Therapy Start Date (Mandatory, picked from a DatePicker dialog)
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start
        ) {
            // A separate label is needed because the date box below is a Surface, not a text field
            // with its own label.
            Text(
                text = "Therapy Start Date *",
                modifier = Modifier.padding(start = 16.dp, bottom = 4.dp),
                color = Color(0xFF00796B),
                fontSize = 12.sp
            )
            // The whole box only opens the dialog when clicked. The date cannot be typed, so its
            // format always comes from the dialog.
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(56.dp)
                    .clickable { showDatePicker = true },
                shape = RoundedCornerShape(4.dp),
                border = BorderStroke(1.dp, Color(0xFFCCCCCC))
            ) {
                // Centres the date text vertically at the start of the box.
                Box(
                    modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // An empty date shows grey placeholder text, and a chosen date shows the
                    // stored string in black.
                    Text(
                        text = if (therapyStartDate.isEmpty()) "Select date..." else therapyStartDate,
                        color = if (therapyStartDate.isEmpty()) Color(0xFF999999) else Color.Black,
                        fontSize = 16.sp
                    )
                }
            }
        }
        // Gap before the optional doctor field.
        Spacer(modifier = Modifier.height(12.dp))

        // 8. Assigned Doctor (Text input)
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
        // Gap between the last field and the error area.
        Spacer(modifier = Modifier.height(16.dp))

        // The message and its spacer take up space only while there is an error to show.
        if (validationError.isNotEmpty()) {
            Text(
                text = validationError,
                color = Color.Red,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold
            )
            // Extra space between the error text and the buttons.
            Spacer(modifier = Modifier.height(8.dp))
        }

        // Gap above the action buttons.
        Spacer(modifier = Modifier.height(16.dp))

        // Cancel / Save buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Calls onCancel directly and discards every field's edits without validation.
            OutlinedButton(
                onClick = onCancel,
                modifier = Modifier.weight(1f).height(50.dp)
            ) {
                // Label for the button that leaves without saving.
                Text("Cancel")
            }
            // Keeps the two equal-width buttons apart.
            Spacer(modifier = Modifier.width(16.dp))
            // Validation uses isBlank, so a whitespace-only name fails, but the values are saved
            // untrimmed. Phone and assigned doctor are optional.
            Button(
                onClick = {
                    // Validate mandatory fields
                    val resolvedCondition = if (isOtherCondition) manualConditionText else selectedCondition
                    if (name.isBlank() || age.isBlank() || gender.isBlank() || resolvedCondition.isBlank() || therapyStartDate.isBlank()) {
                        validationError = "Please fill in all mandatory fields (*)"
                    } else {
                        // Copies initialProfile, so id, isActive and the fields this form does not
                        // show keep their values. Age falls back to 0 if its digits don't fit in
                        // an Int.
                        onSave(
                            initialProfile.copy(
                                uniqueId = uniqueId,
                                name = name,
                                age = age.toIntOrNull() ?: 0,
                                gender = gender,
                                phone = phone,
                                condition = resolvedCondition,
                                therapyStartDate = therapyStartDate,
                                assignedDoctor = assignedDoctor
                            )
                        )
                    }
                },
                modifier = Modifier.weight(1f).height(50.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
            ) {
                // Label for the button that validates and saves.
                Text("Save")
            }
        }
        // Bottom padding so the buttons can be scrolled clear of the screen edge.
        Spacer(modifier = Modifier.height(32.dp))
    }

    // Date picker dialog
    if (showDatePicker) {
        // OK writes the selected day back as "yyyy-MM-dd" and closes the dialog. If no day is
        // selected, the previous date stays. Cancel and dismiss keep the old date, but the picker
        // state keeps whatever was tapped, so reopening shows that selection.
        DatePickerDialog(
            onDismissRequest = { showDatePicker = false },
            confirmButton = {
                TextButton(onClick = {
                    datePickerState.selectedDateMillis?.let { millis ->
                        val outDf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).apply { timeZone = java.util.TimeZone.getTimeZone("UTC") }
                        // Formats with a fixed US locale and the same pattern used for parsing
                        // above, so the stored text can be parsed again when the form reopens.
                        therapyStartDate = outDf.format(java.util.Date(millis))
                    }
                    showDatePicker = false
                    validationError = ""
                }) { Text("OK") }
            },
            dismissButton = {
                TextButton(onClick = { showDatePicker = false }) { Text("Cancel") }
            }
        ) {
            // Shares the state remembered above, so the selection survives the dialog being closed
            // and reopened.
            DatePicker(state = datePickerState)
        }
    }
}
