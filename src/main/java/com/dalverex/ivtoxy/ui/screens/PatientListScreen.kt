/*
 * Renders the current-patients list screen, together with the confirmation and edit dialogs opened
 * from each patient's row. PatientListScreen gets the patient list and every data-changing action
 * from its caller as callbacks, so it never writes patients itself. Its only database use is
 * reading history to choose avatar photos. Row menus set one of several nullable state holders:
 * the patient to delete, complete or edit, or a photo path. While a holder is non-null, its dialog
 * or viewer stays composed; resetting it to null closes it. EditPatientDialog keeps its own copy
 * of the form fields and returns a validated copy of the patient through onSave, which the list
 * screen forwards to onUpdatePatient.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.security.DeletionPasswordManager
import kotlinx.coroutines.flow.first

/**
 * The caller supplies the list and every change to it, and each confirmed action is reported
 * through a callback with the chosen PatientProfile. Dialog visibility lives in remembered local
 * state, so it survives recomposition but starts empty each time the screen enters composition.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PatientListScreen(
    patients: List<PatientProfile>,
    onAddPatientClick: () -> Unit,
    onEditPatient: (PatientProfile) -> Unit,
    onUpdatePatient: (PatientProfile) -> Unit,
    onAccountInfo: (PatientProfile) -> Unit,
    onDeletePatient: (PatientProfile) -> Unit,
    onBookAppointment: (PatientProfile) -> Unit,
    onPatientClick: (PatientProfile) -> Unit,
    onBack: () -> Unit,
    onCompleteTreatment: (PatientProfile) -> Unit,
    onGoToAllPatients: () -> Unit
) {
    val context = LocalContext.current
    // Remembered without keys, so the DAO is looked up once each time the screen enters
    // composition rather than on every recomposition; it is used only to read history in the
    // avatar effect below.
    val appDao = remember { AppDatabase.getInstance(context).appDao() }
    // A non-null value opens the delete dialog for that patient. A row menu sets it, and Cancel,
    // an outside dismissal or a successful delete clears it.
    var patientToDelete  by remember { mutableStateOf<PatientProfile?>(null) }
    // delPass holds the typed deletion password and delError the message shown under the field; an
    // empty delError hides the message and leaves the field out of its error state.
    var delPass by remember { mutableStateOf("") }
    var delError by remember { mutableStateOf("") }
    // Like patientToDelete, each of these drives one overlay: the completion dialog, the edit
    // dialog and, at the end of the screen, the fullscreen photo viewer.
    var patientToComplete by remember { mutableStateOf<PatientProfile?>(null) }
    var patientToEdit by remember { mutableStateOf<PatientProfile?>(null) }
    var fullscreenPhotoPath by remember { mutableStateOf<String?>(null) }

    // Build a map of patient ID -> latest history photo path so each list item
    // can show the patient's most recent photo as their avatar.
    val latestPhotoByPatient = remember { mutableStateOf<Map<Long, String>>(emptyMap()) }
    // Keyed on patients, so the map is rebuilt whenever the list passed in changes. A rebuild
    // still in progress is cancelled and restarted, and a cancelled run never writes its partial
    // map.
    androidx.compose.runtime.LaunchedEffect(patients) {
        val map = mutableMapOf<Long, String>()
        // Patients are read one after another, each waiting for the first value its history Flow
        // emits, so no avatar appears until every patient has been read. Example: with three
        // patients where only the second has an existing photo file, the map ends with a single
        // entry for the second patient's id.
        for (p in patients) {
            // Take the latest history entry (the DAO returns oldest first) with a non-blank
            // imagePath and keep it only if its file actually exists on disk.
            val h = appDao.getHistoryForPatient(p.id).first()
                .lastOrNull { it.imagePath.isNotBlank() }
            // Only the latest entry with a non-blank path is tried;
            // if that file is gone, no other history photo is used and the patient gets no image.
            val path = h?.imagePath
            if (path != null && java.io.File(path).exists()) {
                map[p.id] = path
            }
        }
        // Replacing the whole map in one assignment causes a single recomposition. Rows look up
        // their own id and pass null to the avatar when there is no entry.
        latestPhotoByPatient.value = map
    }

    // Composed only while a patient is pending deletion. The Delete button calls onDeletePatient
    // only after DeletionPasswordManager.verify accepts the trimmed text.
    if (patientToDelete != null) {
        AlertDialog(
            onDismissRequest = { patientToDelete = null },
            confirmButton = {
                TextButton(onClick = {
                    val entered = delPass.trim()
                    val valid = DeletionPasswordManager.verify(context, entered)
                    if (!valid) {
                        // On a wrong password the dialog stays open with the same patient and
                        // typed text, and setting this message also puts the field into its error
                        // state.
                        delError = "Incorrect password. Access denied."
                    } else {
                        // This call has to come before patientToDelete is cleared on the next
                        // line; the !! reads the current state and would throw once it is null.
                        onDeletePatient(patientToDelete!!)
                        patientToDelete = null
                        // Only a successful delete resets the password text and error; closing
                        // through Cancel or outside the dialog leaves both as they were for its
                        // next opening.
                        delPass = ""; delError = ""
                    }
                }) { Text("Delete", color = Color(0xFFC62828)) }
            },
            dismissButton = {
                TextButton(onClick = { patientToDelete = null }) {
                    Text("Cancel")
                }
            },
            title = { Text("Delete Patient") },
            text = {
                Column {
                    Text("Are you sure you want to delete this patient?", color = Color(0xFF555555))
                    Spacer(Modifier.height(8.dp))
                    // Name and phone identify the record about to be removed; with the safe calls,
                    // a null patient prints as the text null instead of throwing.
                    Text(
                        "${patientToDelete?.name} (${patientToDelete?.phone})",
                        color = Color(0xFFDC2626),
                        fontWeight = FontWeight.SemiBold
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "This will remove the patient record and all associated history. This action cannot be undone.",
                        color = Color.Gray,
                        fontSize = 13.sp
                    )
                    // ── Password step ─────────────────────────────────────
                    Spacer(Modifier.height(10.dp))
                    // When isSet reports no stored deletion password, the input field is replaced
                    // by a warning, but the Delete button is still shown and still goes through
                    // verify.
                    if (!DeletionPasswordManager.isSet(context)) {
                        Text(
                            "⚠ Deletion password not set. Set it from the Home screen first.",
                            color = Color(0xFFB45309), fontSize = 12.sp, fontWeight = FontWeight.Bold
                        )
                    } else {
                        // The text is masked by PasswordVisualTransformation; the same raw text,
                        // trimmed, is what verify receives when Delete is pressed.
                        OutlinedTextField(
                            value = delPass,
                            onValueChange = { delPass = it },
                            label = { Text("Deletion Password") },
                            visualTransformation = PasswordVisualTransformation(),
                            isError = delError.isNotEmpty(),
                            singleLine = true
                        )
                        if (delError.isNotEmpty()) {
                            Text(delError, color = Color(0xFFDC2626), fontSize = 12.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        )
    }

    // ── Complete Treatment confirmation ──────────────────────────────────
    if (patientToComplete != null) {
        // Confirming passes the pending patient to onCompleteTreatment and closes the dialog, with
        // no password step. Removing the patient from this list happens only when the caller
        // supplies a new patients list.
        AlertDialog(
            onDismissRequest = { patientToComplete = null },
            confirmButton = {
                TextButton(onClick = {
                    patientToComplete?.let { onCompleteTreatment(it) }
                    patientToComplete = null
                }) { Text("Yes, Complete", color = Color(0xFF2E7D32)) }
            },
            dismissButton = {
                TextButton(onClick = { patientToComplete = null }) { Text("Cancel") }
            },
            title = { Text("Complete Treatment") },
            text = {
                Column {
                    Text("Mark this patient's treatment as completed?", color = Color(0xFF555555))
                    Spacer(Modifier.height(8.dp))
                    Text("${patientToComplete?.name}", color = Color(0xFF00796B), fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(4.dp))
                    Text(
                        "The patient will be moved to 'All Patients' and will no longer appear in the current patients list. You can restore them anytime.",
                        color = Color.Gray, fontSize = 13.sp
                    )
                }
            }
        )
    }

    // ── Edit Patient dialog ───────────────────────────────────────────────
    if (patientToEdit != null) {
        // The dialog seeds its fields from the patient only when it enters composition. Because it
        // leaves composition whenever patientToEdit is null, each opening starts from that
        // patient's current values. Saving forwards the edited copy to onUpdatePatient and then
        // closes.
        EditPatientDialog(
            patient = patientToEdit!!,
            onSave = { updated ->
                onUpdatePatient(updated)
                patientToEdit = null
            },
            onDismiss = { patientToEdit = null }
        )
    }

    // The Scaffold comes after the dialogs in the code, but AlertDialog is shown in its own
    // window, so the dialogs still appear above the list.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                actions = {
                    // Jump to "All Patients" — the completed list.
                    TextButton(onClick = onGoToAllPatients) {
                        Icon(Icons.Default.Folder, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(4.dp))
                        Text("All", color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onAddPatientClick,
                shape = RoundedCornerShape(12.dp),
                containerColor = Color(0xFF00796B)
            ) { Icon(Icons.Default.PersonAdd, contentDescription = "Add Patient", tint = Color.White) }
        }
    ) { padding ->
        if (patients.isEmpty()) {
            // An empty list shows a hint pointing to All Patients, which matches the completion
            // dialog's note that completed patients move there.
            Box(Modifier.fillMaxSize().padding(padding).background(Color.White), Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("No current patients.", color = Color.Gray, fontSize = 14.sp)
                    Spacer(Modifier.height(4.dp))
                    Text("Completed patients are in 'All Patients'.", color = Color.Gray.copy(alpha = 0.7f), fontSize = 12.sp)
                }
            }
        } else {
            // The first padding applies the Scaffold insets before the white background; the
            // second then insets the cards within that background.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding)
                    .background(Color.White)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Keying items by id keeps each row's remembered showMenu attached to its patient
                // when the list reorders or shrinks. Compose requires these keys to be unique, so
                // two patients with the same id would fail here.
                items(patients, key = { it.id }) { patient ->
                    var showMenu by remember { mutableStateOf(false) }
                    // Tapping the card body opens the patient through onPatientClick, while the
                    // menu button handles its own taps.
                    ElevatedCard(
                        modifier = Modifier.fillMaxWidth().clickable { onPatientClick(patient) },
                        elevation = CardDefaults.cardElevation(6.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        shape = RoundedCornerShape(10.dp)
                    ) {
                        Row(
                            modifier = Modifier.padding(10.dp).fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // ── Avatar — patient's latest treatment photo if available.
                            PatientAvatar(
                                patient = patient,
                                imagePath = latestPhotoByPatient.value[patient.id],
                                size = 64,
                                onClick = { p -> p?.let { fullscreenPhotoPath = it } }
                            )
                            // ── Info ──────────────────────────────────────
                            Column(Modifier.weight(1f)) {
                                // A single line keeps a long name from making the card taller; the
                                // doctor and condition lines use the same limit.
                                Text(
                                    patient.name,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 15.sp,
                                    color = Color(0xFF1A1A1A),
                                    maxLines = 1
                                )
                                // Example: a uniqueId of P12 and an age of 34 render as "ID P12 •
                                // 34y".
                                Text(
                                    "ID ${patient.uniqueId} • ${patient.age}y",
                                    color = Color.Gray,
                                    fontSize = 11.sp
                                )
                                // Assigned doctor (shown only if set)
                                if (!patient.assignedDoctor.isNullOrBlank()) {
                                    // A blank or missing doctor falls through to a lighter italic
                                    // placeholder, so every card always has a doctor line.
                                    Text(
                                        "👨‍⚕️ Dr. ${patient.assignedDoctor}",
                                        color = Color(0xFF0B7BA3),
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        maxLines = 1
                                    )
                                } else {
                                    Text(
                                        "No doctor assigned",
                                        color = Color(0xFFBDBDBD),
                                        fontSize = 10.sp,
                                        fontStyle = FontStyle.Italic
                                    )
                                }
                                // Condition is left out entirely when blank, so card heights can
                                // differ between patients.
                                if (patient.condition.isNotBlank()) {
                                    Text(
                                        patient.condition,
                                        color = Color(0xFF0B7BA3),
                                        fontSize = 11.sp,
                                        fontWeight = FontWeight.SemiBold,
                                        maxLines = 1
                                    )
                                }
                                Text(patient.phone, color = Color.Gray, fontSize = 11.sp)
                            }
                            // Opens only this row's menu, because showMenu is remembered
                            // separately for each keyed item.
                            IconButton(onClick = { showMenu = true }) {
                                Icon(Icons.Default.MoreVert, contentDescription = "Patient actions", tint = Color(0xFF3A6A8A))
                            }
                            // Every item closes the menu before acting. Complete, edit and delete
                            // only set screen-level state so that a dialog confirms them first,
                            // while booking and account info call the caller's callback right
                            // away.
                            DropdownMenu(expanded = showMenu, onDismissRequest = { showMenu = false }) {
                                DropdownMenuItem(
                                    text = { Text("✅ Complete Treatment") },
                                    onClick = { showMenu = false; patientToComplete = patient }
                                )
                                DropdownMenuItem(
                                    text = { Text("✏️ Edit Patient") },
                                    onClick = { showMenu = false; patientToEdit = patient }
                                )
                                DropdownMenuItem(
                                    text = { Text("🗓 Book Appointment") },
                                    onClick = { showMenu = false; onBookAppointment(patient) }
                                )
                                DropdownMenuItem(
                                    text = { Text("👤 Account Info") },
                                    onClick = { showMenu = false; onAccountInfo(patient) }
                                )
                                HorizontalDivider()
                                DropdownMenuItem(
                                    text = { Text("🗑️ Delete Patient", color = Color(0xFFC62828)) },
                                    onClick = { showMenu = false; patientToDelete = patient }
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // ── Fullscreen avatar photo viewer ────────────────────────────────────
    fullscreenPhotoPath?.let { path ->
        FullscreenPhotoViewer(path) { fullscreenPhotoPath = null }
    }
}

/**
 * Dialog for editing a patient — pre-filled with current values.
 * Validates required fields before saving.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun EditPatientDialog(
    patient: PatientProfile,
    onSave: (PatientProfile) -> Unit,
    onDismiss: () -> Unit
) {
    // Each field is copied from the patient once, so edits stay local until Save, and later
    // changes to patient do not refresh an open form. Numbers are kept as strings so any text can
    // be typed and is checked only on Save.
    var name      by remember { mutableStateOf(patient.name) }
    var age       by remember { mutableStateOf(patient.age.toString()) }
    var gender    by remember { mutableStateOf(patient.gender) }
    var phone     by remember { mutableStateOf(patient.phone) }
    var condition  by remember { mutableStateOf(patient.condition) }
    var therapyStartDate  by remember { mutableStateOf(patient.therapyStartDate) }
    var assignedDoctor    by remember { mutableStateOf(patient.assignedDoctor) }
    var recommendedDays   by remember { mutableStateOf(patient.recommendedDays.toString()) }
    // Set by the first failing check on Save and not cleared while typing; an empty string hides
    // the message.
    var validationError   by remember { mutableStateOf("") }

    // The content column scrolls so that all eight fields plus the messages stay reachable when
    // they are taller than the dialog.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                "Edit Patient — ${patient.uniqueId}",
                color = Color(0xFF00796B),
                fontWeight = FontWeight.Bold
            )
        },
        text = {
            Column(
                verticalArrangement = Arrangement.spacedBy(10.dp),
                modifier = Modifier.verticalScroll(rememberScrollState())
            ) {
                OutlinedTextField(
                    value = name, onValueChange = { name = it },
                    label = { Text("Full Name *") }, modifier = Modifier.fillMaxWidth(), singleLine = true
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    // The Number keyboard only suggests digits; anything else that ends up in the
                    // field is still caught by toIntOrNull on Save.
                    OutlinedTextField(
                        value = age, onValueChange = { age = it },
                        label = { Text("Age *") }, singleLine = true,
                        modifier = Modifier.weight(1f),
                        keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                            keyboardType = androidx.compose.ui.text.input.KeyboardType.Number)
                    )
                    OutlinedTextField(
                        value = gender, onValueChange = { gender = it },
                        label = { Text("Gender") }, singleLine = true,
                        modifier = Modifier.weight(1f)
                    )
                }
                OutlinedTextField(
                    value = phone, onValueChange = { phone = it },
                    label = { Text("Phone *") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        keyboardType = androidx.compose.ui.text.input.KeyboardType.Phone)
                )
                // Condition shows up to two lines, unlike the single-line fields, and is still
                // required on Save.
                OutlinedTextField(
                    value = condition, onValueChange = { condition = it },
                    label = { Text("Condition *") }, modifier = Modifier.fillMaxWidth(),
                    maxLines = 2
                )
                // ── Therapy Start Date ────────────────────────────────
                OutlinedTextField(
                    value = therapyStartDate, onValueChange = { therapyStartDate = it },
                    label = { Text("Therapy Start Date (DD/MM/YYYY)") },
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                // ── Assigned Doctor ───────────────────────────────────
                OutlinedTextField(
                    value = assignedDoctor, onValueChange = { assignedDoctor = it },
                    label = { Text("Assigned Doctor") },
                    singleLine = true, modifier = Modifier.fillMaxWidth()
                )
                // ── Recommended Treatment Days ────────────────────────
                OutlinedTextField(
                    value = recommendedDays, onValueChange = { recommendedDays = it },
                    label = { Text("Recommended Treatment Days") },
                    singleLine = true, modifier = Modifier.fillMaxWidth(),
                    keyboardOptions = androidx.compose.foundation.text.KeyboardOptions(
                        keyboardType = androidx.compose.ui.text.input.KeyboardType.Number)
                )
                if (validationError.isNotEmpty()) {
                    Text(validationError, color = Color(0xFFDC2626), fontSize = 13.sp, fontWeight = FontWeight.Bold)
                }
                // uniqueId has no field here and is not passed to copy, so the saved patient keeps
                // it unchanged.
                Text("Patient ID (${patient.uniqueId}) cannot be changed.", color = Color.Gray, fontSize = 11.sp)
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    when {
                        // Checks run top to bottom and only the first failure is shown, so fixing
                        // the name can reveal an age error on the next press. Because of trim, a
                        // name made only of spaces counts as empty.
                        name.trim().isEmpty()      -> validationError = "Name is required."
                        // toIntOrNull rejects text that is not a whole number: 42 passes, while
                        // 4a2 or an empty field shows this message. Passing this check is what
                        // keeps age.toInt() below from throwing.
                        age.toIntOrNull() == null   -> validationError = "Valid age is required."
                        phone.trim().isEmpty()     -> validationError = "Phone is required."
                        condition.trim().isEmpty() -> validationError = "Condition is required."
                        else -> {
                            // copy keeps every field not listed, including id and uniqueId, so the
                            // caller updates the same record. Optional text fields are saved
                            // trimmed. recommendedDays falls back to 21 when it is not a whole
                            // number: an empty field saves 21, while 14 saves 14. This dialog
                            // never closes itself; closing is left to the onSave callback.
                            onSave(patient.copy(
                                name       = name.trim(),
                                age        = age.toInt(),
                                gender     = gender.trim(),
                                phone      = phone.trim(),
                                condition  = condition.trim(),
                                therapyStartDate  = therapyStartDate.trim(),
                                assignedDoctor    = assignedDoctor.trim(),
                                recommendedDays   = recommendedDays.toIntOrNull() ?: 21
                            ))
                        }
                    }
                },
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
            ) { Text("Save Changes") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}
