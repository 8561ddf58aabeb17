/*
 * The unlocked app: MainActivity shows it once the licence check passes. It holds the navigation
 * state (the current route string and the selections that screens hand to each other) and shows
 * one screen per route. The first run asks for the clinic profile, then a PIN set twice; later
 * starts ask for that PIN before home. System back moves toward home, and on home asks to exit.
 */
package com.dalverex.ivtoxy.ui.navigation

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.ClinicProfile
import com.dalverex.ivtoxy.data.InvoiceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.ui.screens.AddPatientScreen
import com.dalverex.ivtoxy.ui.screens.AllAppointmentsScreen
import com.dalverex.ivtoxy.ui.screens.AllPatientsScreen
import com.dalverex.ivtoxy.ui.screens.AppointmentFormScreen
import com.dalverex.ivtoxy.ui.screens.AssignPackageToPatientScreen
import com.dalverex.ivtoxy.ui.screens.AttendanceScreen
import com.dalverex.ivtoxy.ui.screens.BillingDeskScreen
import com.dalverex.ivtoxy.ui.screens.ClinicProfileForm
import com.dalverex.ivtoxy.ui.screens.ExportDataScreen
import com.dalverex.ivtoxy.ui.screens.HomeScreen
import com.dalverex.ivtoxy.ui.screens.InvoiceDetailScreen
import com.dalverex.ivtoxy.ui.screens.PINScreen
import com.dalverex.ivtoxy.ui.screens.PackagesScreen
import com.dalverex.ivtoxy.ui.screens.PatientAccountScreen
import com.dalverex.ivtoxy.ui.screens.PatientHistoryScreen
import com.dalverex.ivtoxy.ui.screens.PatientListScreen
import com.dalverex.ivtoxy.ui.screens.SessionScreen
import com.dalverex.ivtoxy.ui.screens.TodayAppointmentsScreen
import com.dalverex.ivtoxy.viewmodel.BillingViewModel
import com.dalverex.ivtoxy.viewmodel.ClinicViewModel
import com.dalverex.ivtoxy.viewmodel.PatientViewModel

import java.security.MessageDigest

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// The PIN is kept as a hash in the same preferences file as the deletion password.
private const val PIN_PREFS = "physioflow_security"
/**
 * Preference key holding the hex PIN hash; while it is absent, savedPinHash returns null and the
 * shell starts in mode 0, setting a new PIN.
 */
private const val PIN_KEY = "app_pin_hash"

/**
 * Hashes the PIN with SHA-256 over its UTF-8 bytes and writes each of the 32 digest bytes as two
 * lowercase hex digits, giving a 64-character string; the unlock branch compares strings, so both
 * the stored and the typed side must come from this function.
 */
private fun pinHash(pin: String): String =
    MessageDigest.getInstance("SHA-256").digest(pin.toByteArray(Charsets.UTF_8))
        .joinToString("") { "%02x".format(it) }

/**
 * Returns the stored hash, or null when no PIN has been saved yet; each unlock attempt reads it
 * again rather than caching it.
 */
private fun savedPinHash(context: Context): String? =
    context.getSharedPreferences(PIN_PREFS, Context.MODE_PRIVATE).getString(PIN_KEY, null)

/**
 * Stores only the hash, not the typed digits. apply() writes to disk in the background, but the
 * in-memory preferences hold the new value at once, so an unlock right after setting finds it.
 */
private fun savePin(context: Context, pin: String) {
    context.getSharedPreferences(PIN_PREFS, Context.MODE_PRIVATE).edit().putString(PIN_KEY, pinHash(pin)).apply()
}

/**
 * Draws the route held in currentScreen and owns all the navigation state; the screens call the
 * lambdas passed here rather than switching routes themselves. currentLicenseDaysLeft is shown on
 * home, and onExitApp is handed to the exit dialog's confirm button.
 */
@Composable
fun AppShell(currentLicenseDaysLeft: Int, onExitApp: () -> Unit) {
    val context = LocalContext.current
    // Scope tied to AppShell's composition; the save coroutines launched with it are cancelled if
    // AppShell leaves composition.
    val scope = rememberCoroutineScope()
    // remember keeps one DAO for this composition instead of fetching it on every recomposition;
    // the same DAO feeds the view model factory, the inactive-patient query and the save helpers
    // below.
    val dao = remember { AppDatabase.getInstance(context).appDao() }
    // viewModel() scopes the instance to the surrounding ViewModelStoreOwner, so it survives
    // recomposition; the factory builds it with this DAO.
    val patientViewModel: PatientViewModel = viewModel(factory = PatientViewModel.Factory(dao))
    val clinicViewModel: ClinicViewModel = viewModel()
    // The same instance AssignPackageToPatientScreen records packages in; a saved session uses one.
    val billingViewModel: BillingViewModel = viewModel()

    // "" until the stored clinic profile has been read; then "setup" on the first run, else "pin".
    val currentScreen = remember { mutableStateOf("") }
    // Set before opening patient_account, patient_history, attendance, assign_package or a
    // booking; those routes use let on it, so while it is null they draw nothing.
    val selectedPatient = remember { mutableStateOf<PatientProfile?>(null) }
    // Non-null means the appointment form edits this appointment; null means it books a new one.
    // The save handler reads it again when the save runs.
    val appointmentToEdit = remember { mutableStateOf<Appointment?>(null) }
    // The appointment a session belongs to; direct vitals clear it, and the session then takes its
    // patient id from selectedPatient.
    val selectedAppointment = remember { mutableStateOf<Appointment?>(null) }
    // Chooses where back leads from a session and whether saving the session deducts a package
    // session.
    val isDirectVitals = remember { mutableStateOf(false) }
    val showExitDialog = remember { mutableStateOf(false) }
    // Read by the invoice_detail route, which draws nothing while it is null.
    val selectedInvoice = remember { mutableStateOf<InvoiceRecord?>(null) }
    // The route the invoice detail returns to: the billing desk or the patient's account.
    val invoiceBackScreen = remember { mutableStateOf("billing") }

    // PIN entry: mode 0 sets, 1 confirms the first entry, 2 unlocks with the stored PIN.
    val pinMode = remember { mutableStateOf(if (savedPinHash(context) != null) 2 else 0) }
    // Digits typed so far, at most four; it is emptied as soon as the fourth digit arrives.
    val enteredPin = remember { mutableStateOf("") }
    // Holds the first entry while mode 1 asks for it again.
    val firstPin = remember { mutableStateOf("") }
    // Message shown on the PIN screen; an empty string means no error.
    val pinError = remember { mutableStateOf("") }
    // Set true on a confirmed new PIN or a correct unlock, just before the route changes to home.
    val pinSuccess = remember { mutableStateOf(false) }

    val patients by patientViewModel.profiles.collectAsState()
    // remember keeps one query flow across recompositions; a new flow on each pass would restart
    // the collection. Until the first emission the list is empty.
    val inactivePatients by remember { dao.getPatientsByActiveStatus(false) }.collectAsState(initial = emptyList())
    val clinic by clinicViewModel.clinicProfile.collectAsState()

    // Keyed on Unit, so it runs once when AppShell enters composition; first() takes a single
    // emission instead of observing the profile, so a profile saved later does not move the route
    // by itself.
    LaunchedEffect(Unit) {
        currentScreen.value = if (dao.getClinicProfile().first() == null) "setup" else "pin"
    }

    // The route for this composition; goBack below captures it, and it matches the screen on show
    // because every route change recomposes AppShell.
    val screen = currentScreen.value
    // Maps each route to its parent. For example, attendance goes to patient_history, then
    // patient_list, then home. Routes not listed, such as packages or billing, go straight home.
    val goBack: () -> Unit = {
        currentScreen.value = when (screen) {
            "add_patient", "all_patients", "patient_account", "patient_history" -> "patient_list"
            "attendance" -> "patient_history"
            "assign_package" -> "patient_account"
            "session" -> if (isDirectVitals.value) "patient_history" else "appointments"
            "invoice_detail" -> invoiceBackScreen.value
            else -> "home"
        }
    }
    // Off on the loading, setup and PIN routes, so back is not intercepted there and passes to the
    // next back handler or the system default.
    BackHandler(enabled = screen !in listOf("", "setup", "pin")) {
        // Home has no parent route, so back asks before leaving instead of navigating.
        if (screen == "home") showExitDialog.value = true else goBack()
    }

    // The when has no else, so an unknown route draws nothing except a possible exit dialog.
    when (screen) {
        "" -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // Shown while the LaunchedEffect above reads the clinic profile.
            CircularProgressIndicator(color = Color(0xFF00796B))
        }

        // The clinic row is saved with id 0, the only id getClinicProfile reads.
        "setup" -> ClinicProfileForm(
            initial = ClinicProfile(id = 0),
            onSave = { profile -> scope.launch { currentScreen.saveClinicProfileAndOpenPin(dao, profile.copy(id = 0)) } },
            onCancel = null
        )

        "pin" -> PINScreen(
            pinMode = pinMode.value,
            enteredPin = enteredPin.value,
            pinError = pinError.value,
            pinSuccess = pinSuccess.value,
            onDigit = { digit ->
                if (enteredPin.value.length < 4) enteredPin.value += digit
                if (enteredPin.value.length == 4) {
                    // Copied before clearing, so the four digits can still be checked after the
                    // field is emptied for the next entry.
                    val pin = enteredPin.value
                    // Clearing here covers every mode: after a wrong or mismatched PIN the field
                    // starts empty again.
                    enteredPin.value = ""
                    when (pinMode.value) {
                        // Mode 0 only keeps the first entry and asks for the same four digits
                        // again; nothing is saved yet.
                        0 -> { firstPin.value = pin; pinError.value = ""; pinMode.value = 1 }
                        // Compared as plain strings, since neither entry has been hashed. For
                        // example, 1234 then 1234 saves, while 1234 then 1243 returns to mode 0.
                        1 -> if (pin == firstPin.value) {
                            // A PIN reaches storage only after matching its first entry, so a
                            // single mistyped entry is not saved.
                            savePin(context, pin)
                            pinError.value = ""
                            pinSuccess.value = true
                            // Mode 2 means that if the PIN route is shown again in this
                            // composition, it unlocks with the new PIN instead of setting one.
                            pinMode.value = 2
                            currentScreen.value = "home"
                        } else {
                            // A mismatch starts over from the first entry.
                            firstPin.value = ""
                            // The message stays visible while the user types the first PIN again.
                            pinError.value = "PINs do not match. Try again."
                            pinMode.value = 0
                        }
                        else -> if (pinHash(pin) == savedPinHash(context)) {
                            // A typed PIN whose hash matches the stored hash clears the error and
                            // goes home, with the mode left at 2.
                            pinError.value = ""
                            pinSuccess.value = true
                            currentScreen.value = "home"
                        } else {
                            // A wrong PIN stays in mode 2 with the field already cleared, so the
                            // user can type again straight away.
                            pinError.value = "Wrong PIN"
                        }
                    }
                }
            },
            onBackspace = { enteredPin.value = enteredPin.value.dropLast(1) }
        )

        "home" -> HomeScreen(
            clinicName = clinic?.clinicName ?: "",
            licenseDaysLeft = currentLicenseDaysLeft,
            menu = listOf(
                "Patients" to { currentScreen.value = "patient_list" },
                "Today's Appointments" to { currentScreen.value = "appointments" },
                "All Appointments" to { currentScreen.value = "all_appointments" },
                "Book Appointment" to { selectedPatient.value = null; ClearEditorAndOpenAddAppointment(appointmentToEdit, currentScreen)() },
                "Therapy Packages" to { currentScreen.value = "packages" },
                "Billing Desk" to { currentScreen.value = "billing" },
                "Export Data" to { currentScreen.value = "export" }
            ),
            onEditClinicProfile = { currentScreen.value = "clinic_profile" },
            onExit = { showExitDialog.value = true }
        )

        "clinic_profile" -> ClinicProfileForm(
            initial = clinic ?: ClinicProfile(id = 0),
            onSave = { profile -> scope.launch { currentScreen.saveClinicProfileAndGoHome(dao, profile.copy(id = 0)) } },
            onCancel = GoHomeAction(currentScreen)
        )

        "patient_list" -> PatientListScreen(
            patients = patients,
            onAddPatientClick = { currentScreen.value = "add_patient" },
            onEditPatient = { p -> scope.launch { updatePatientProfile(dao, p, context) } },
            onUpdatePatient = { p -> scope.launch { updatePatientProfileAndSync(dao, p, context) } },
            onAccountInfo = { p -> selectedPatient.value = p; currentScreen.value = "patient_account" },
            onDeletePatient = { p -> deletePatient(patientViewModel, p, context, selectedPatient) },
            onBookAppointment = { p ->
                selectedPatient.value = p
                appointmentToEdit.value = null
                currentScreen.value = "add_appointment"
            },
            onPatientClick = { p -> selectedPatient.value = p; currentScreen.value = "patient_history" },
            onBack = GoHomeAction(currentScreen),
            onCompleteTreatment = { p -> scope.launch { deactivatePatient(dao, p, context) } },
            onGoToAllPatients = { currentScreen.value = "all_patients" }
        )

        "add_patient" -> AddPatientScreen(
            onSave = { p -> scope.launch { SaveProfileAndOpenList(dao, p, currentScreen).save() } },
            onCancel = goBack
        )

        "all_patients" -> AllPatientsScreen(
            patients = inactivePatients,
            onReactivatePatient = { p -> scope.launch { reactivatePatient(dao, p, context) } },
            onUpdatePatient = { p -> scope.launch { updatePatientProfileAndSync(dao, p, context) } },
            onAccountInfo = { p -> selectedPatient.value = p; currentScreen.value = "patient_account" },
            onPatientClick = { p -> selectedPatient.value = p; currentScreen.value = "patient_history" },
            onBack = goBack
        )

        "patient_account" -> selectedPatient.value?.let { patient ->
            PatientAccountScreen(
                patient = patient,
                onViewInvoice = { inv -> openInvoice(inv, "patient_account", selectedInvoice, invoiceBackScreen, currentScreen) },
                onBack = goBack,
                onAssignPackage = { currentScreen.value = "assign_package" }
            )
        }

        "patient_history" -> selectedPatient.value?.let { patient ->
            PatientHistoryScreen(
                patient = patient,
                onDirectVitals = {
                    selectedAppointment.value = null
                    isDirectVitals.value = true
                    currentScreen.value = "session"
                },
                onAttendance = { currentScreen.value = "attendance" },
                onBack = goBack
            )
        }

        "attendance" -> selectedPatient.value?.let { patient ->
            AttendanceScreen(patient = patient, onBack = goBack)
        }

        "appointments" -> TodayAppointmentsScreen(
            onStartSession = SelectAppointmentForSession(selectedAppointment, isDirectVitals, currentScreen),
            onViewAll = { currentScreen.value = "all_appointments" },
            onAddAppointment = { selectedPatient.value = null; ClearEditorAndOpenAddAppointment(appointmentToEdit, currentScreen)() },
            onBack = goBack
        )

        "all_appointments" -> AllAppointmentsScreen(
            onEdit = { a -> appointmentToEdit.value = a; currentScreen.value = "add_appointment" },
            onBack = goBack
        )

        "add_appointment" -> AppointmentFormScreen(
            initialAppointment = appointmentToEdit.value,
            profiles = patients,
            onSave = { a ->
                scope.launch {
                    // Chooses update or insert by whether the form was opened for editing, read at
                    // the moment the save runs.
                    if (appointmentToEdit.value != null) {
                        UpdateAppointmentAndShowAll(dao, a, context, appointmentToEdit, currentScreen).save()
                    } else {
                        SaveAppointmentAndShowAppointments(dao, a, currentScreen, selectedPatient).save()
                    }
                }
            },
            onCancel = goBack,
            initialPatient = selectedPatient.value
        )

        "session" -> SessionScreen(
            appointment = selectedAppointment.value,
            patientId = selectedAppointment.value?.patientId ?: selectedPatient.value?.id ?: 0L,
            isDirectVitals = isDirectVitals.value,
            onSave = { log ->
                // Like the appointment's Completed mark, direct vitals use up no package session.
                if (!isDirectVitals.value) billingViewModel.deductSession(log.patientId.toInt())
                scope.launch { SaveSessionAndFinish(dao, log, context, selectedAppointment, isDirectVitals, currentScreen).save() }
            },
            onBack = goBack
        )

        "packages" -> PackagesScreen(onBack = goBack)

        "assign_package" -> selectedPatient.value?.let { patient ->
            AssignPackageToPatientScreen(patient = patient, onBack = goBack)
        }

        "billing" -> BillingDeskScreen(
            onViewInvoice = { inv -> openInvoice(inv, "billing", selectedInvoice, invoiceBackScreen, currentScreen) },
            onBack = goBack
        )

        "invoice_detail" -> selectedInvoice.value?.let { invoice ->
            InvoiceDetailScreen(invoice = invoice, onBack = goBack)
        }

        "export" -> ExportDataScreen(onBack = goBack)
    }

    // Drawn after the route, so the dialog appears over whichever screen is showing; back on home
    // and home's Exit both open it.
    if (showExitDialog.value) {
        AlertDialog(
            onDismissRequest = DismissExitDialogAction(showExitDialog),
            title = { Text("Exit App?") },
            text = { Text("Do you want to close the app?") },
            confirmButton = { TextButton(onClick = ConfirmExitAction(showExitDialog, onExitApp)) { Text("Yes, exit") } },
            dismissButton = { TextButton(onClick = DismissExitDialogAction(showExitDialog)) { Text("Cancel") } }
        )
    }
}

/**
 * Records which route opened the invoice, so goBack from invoice_detail returns there rather than
 * to home.
 */
private fun openInvoice(
    invoice: InvoiceRecord,
    from: String,
    selectedInvoice: MutableState<InvoiceRecord?>,
    invoiceBackScreen: MutableState<String>,
    currentScreen: MutableState<String>
) {
    // Both values are set before the route changes, so the invoice_detail branch and goBack find
    // them when the new route is drawn.
    selectedInvoice.value = invoice
    invoiceBackScreen.value = from
    currentScreen.value = "invoice_detail"
}
