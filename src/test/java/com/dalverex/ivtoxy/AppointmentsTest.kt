/*
 * J12–J14: booking from a patient's card (time from the picker dialog) lands in today's list, the
 * form's own check, editing from all appointments, today's list and its session tap, and the all
 * appointments cards with their delete confirmation.
 */
package com.dalverex.ivtoxy

import android.os.Looper
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.PatientProfile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Each test seeds rows directly through the DAO, starts from the home screen and then drives the
 * UI, checking both what is shown and what ends up in the appointments table.
 */
class AppointmentsTest : ShellTestBase() {

    /**
     * This is a getter, so each read formats the current date; it uses the same pattern and locale
     * as the screens, so it compares equal to stored dates.
     */
    private val today: String get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    /**
     * Calendar shifts the day with month and year rollover, so -1 on the first of a month yields
     * the last day of the previous month.
     */
    private fun dayFromToday(days: Int): String {
        val cal = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, days) }
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)
    }

    /**
     * Returns the id saveProfile gives back, which the tests compare with Appointment.patientId;
     * the default phone is the one the all-appointments card is expected to show.
     */
    private fun seedPatient(name: String = "Asha Rao", phone: String = "9876543210"): Long =
        runBlocking { dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = name, phone = phone)) }

    /**
     * first() takes the flow's current emission and stops collecting, giving a snapshot of every
     * appointment at that moment.
     */
    private fun allAppointments() = runBlocking { dao.getAllAppointmentsWithPhone().first() }

    // The read-only patient field has no SetText action, only the dropdown's click.
    private fun patientField() = rule.onNode(hasText("Select Patient *") and hasClickAction())

    /**
     * Limiting the match to nodes under a dialog tells the dialog's PM, Confirm, Cancel and Delete
     * buttons apart from same-text nodes on the screen behind it, such as a card's Delete button.
     */
    private fun inDialog(text: String) = rule.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /** Opens the time dialog, picks 3 on the clock face, switches to PM and confirms. */
    private fun pickThreePm() {
        rule.onNodeWithText("Pick time...").tap()
        waitForText("Select Time")
        // The clock face exposes each hour by content description, so 3 is picked without knowing
        // its position on screen.
        rule.onNodeWithContentDescription("3 o'clock").tap()
        inDialog("PM").tap()
        inDialog("Confirm").tap()
        // The form shows the chosen time zero-padded with AM/PM, the same text the today card
        // later shows after its clock prefix.
        waitForText("03:00 PM")
    }

    @Test
    fun bookFromPatientNeedsTimeThenShowsInToday() {
        val id = seedPatient()
        startAtHome()
        rule.onNodeWithText("Patients").tap()
        waitForText("Asha Rao")
        rule.onNodeWithContentDescription("Patient actions").tap()
        rule.onNodeWithText("🗓 Book Appointment").tap()
        waitForText("Book Appointment")
        patientField().assert(hasText("Asha Rao"))
        rule.typeInto("Doctor Name *", "Mehta")
        // No time yet: refused, still on the form.
        rule.onNodeWithText("Save Appointment").tap()
        // With patient and doctor filled but no time, the save is refused with the combined
        // message and the table stays empty.
        rule.onNodeWithText("Please fill Patient, Time, and Doctor").assertExists()
        assertTrue(allAppointments().isEmpty())

        pickThreePm()
        rule.onNodeWithText("Save Appointment").tap()
        waitForText("Today's Appointments")
        waitForText("Asha Rao")
        rule.onNodeWithText("🕐 03:00 PM").assertExists()
        rule.onNodeWithText("Dr. Mehta").assertExists()
        // single() also asserts that exactly one row was written; the date equals today although
        // no date was picked, and the status defaults to Scheduled.
        val saved = allAppointments().single()
        assertEquals(id, saved.patientId)
        assertEquals(today, saved.date)
        assertEquals("Scheduled", saved.status)
    }

    @Test
    fun formWithoutPatientOrDoctorSavesNothing() {
        seedPatient()
        startAtHome()
        // The add action of today's list opens an empty form.
        rule.onNodeWithText("Today's Appointments").tap()
        rule.onNodeWithContentDescription("Book Appointment").tap()
        waitForText("Pick time...")
        pickThreePm()
        rule.typeInto("Doctor Name *", "Mehta")
        rule.onNodeWithText("Save Appointment").tap()
        rule.onNodeWithText("Please fill Patient, Time, and Doctor").assertExists()

        // Picking a patient clears the message; a blank doctor is refused again.
        patientField().tap()
        rule.onNodeWithText("Asha Rao").tap()
        rule.onNodeWithText("Please fill Patient, Time, and Doctor").assertDoesNotExist()
        // Two spaces are not empty text, so this checks that a whitespace-only doctor still counts
        // as missing.
        rule.onNode(hasSetTextAction() and hasText("Doctor Name *")).performTextReplacement("  ")
        rule.onNodeWithText("Save Appointment").tap()
        rule.onNodeWithText("Please fill Patient, Time, and Doctor").assertExists()
        assertTrue(allAppointments().isEmpty())
    }

    @Test
    fun editFromAllAppointmentsUpdatesTheRowAndReturns() {
        val id = seedPatient()
        runBlocking {
            dao.saveAppointment(Appointment(patientId = id, patientName = "Asha Rao", date = "2024-03-05", time = "10:00 AM", doctor = "Rao"))
        }
        startAtHome()
        rule.onNodeWithText("All Appointments").tap()
        waitForText("Dr. Rao")
        rule.onNodeWithText("Edit").tap()
        waitForText("Edit Appointment")
        // The edit form is prefilled with the stored time, so saving without touching the time
        // keeps it.
        rule.onNodeWithText("10:00 AM").assertExists()
        rule.onNode(hasSetTextAction() and hasText("Doctor Name *")).performTextReplacement("Mehta")
        rule.onNodeWithText("Completed").tap()
        rule.onNodeWithText("Save Appointment").tap()
        waitForText("Dr. Mehta")
        rule.onNodeWithText("All Appointments").assertExists()
        // Idling the main looper runs the posted work that shows the toast, so ShadowToast has it
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Appointment updated", ShadowToast.getTextOfLatestToast())
        // single() shows that the edit updated the existing row instead of inserting a second one;
        // only doctor and status changed.
        val row = allAppointments().single()
        assertEquals(listOf(id, "2024-03-05", "10:00 AM", "Mehta", "Completed"),
            listOf(row.patientId, row.date, row.time, row.doctor, row.status))
    }

    @Test
    fun todayListsOnlyTodaysAndTapStartsSession() {
        val id = seedPatient()
        runBlocking {
            dao.saveAppointment(Appointment(patientId = id, patientName = "Asha Rao", date = today, time = "11:00 AM", doctor = "Mehta"))
            // The neighbouring dates exercise the exact-date filter; these rows have no doctor,
            // which the card simply leaves out.
            dao.saveAppointment(Appointment(patientId = id, patientName = "Yesterday Pt", date = dayFromToday(-1), time = "11:00 AM"))
            dao.saveAppointment(Appointment(patientId = id, patientName = "Tomorrow Pt", date = dayFromToday(1), time = "11:00 AM"))
        }
        startAtHome()
        rule.onNodeWithText("Today's Appointments").tap()
        waitForText("Asha Rao")
        rule.onNodeWithText("Yesterday Pt").assertDoesNotExist()
        rule.onNodeWithText("Tomorrow Pt").assertDoesNotExist()
        rule.onNodeWithText("View All").tap()
        waitForText("Tomorrow Pt")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Today's Appointments").tap()
        waitForText("Asha Rao")
        // Tapping the card, which contains the name text, opens the session screen for that
        // appointment.
        rule.onNodeWithText("Asha Rao").tap()
        waitForText("Therapy Session")
    }

    @Test
    fun allAppointmentsShowDetailsAndDeleteOnlyWhenConfirmed() {
        val id = seedPatient(phone = "9876543210")
        runBlocking {
            dao.saveAppointment(Appointment(patientId = id, patientName = "Asha Rao", date = "2024-03-05", time = "10:00 AM", doctor = "Rao"))
        }
        startAtHome()
        rule.onNodeWithText("All Appointments").tap()
        waitForText("Asha Rao")
        // The phone comes from the patient profile, since the seeded Appointment carries none, and
        // the stored date appears reformatted with its weekday; the badge shows the default
        // Scheduled status.
        for (text in listOf("9876543210", "📅 Tue, 05 Mar 2024", "🕐 10:00 AM", "Dr. Rao", "Scheduled")) {
            rule.onNodeWithText(text).assertExists()
        }

        rule.onNodeWithText("Delete").tap()
        waitForText("Delete Appointment?")
        // Cancel closes the dialog and leaves the row both in the list and in the table.
        inDialog("Cancel").tap()
        rule.onNodeWithText("Delete Appointment?").assertDoesNotExist()
        rule.onNodeWithText("Dr. Rao").assertExists()
        assertEquals(1, allAppointments().size)

        rule.onNodeWithText("Delete").tap()
        waitForText("Delete Appointment?")
        inDialog("Delete").tap()
        // After confirming, the list falls back to its empty-state text and the table is empty.
        waitForText("No appointments yet.")
        assertTrue(allAppointments().isEmpty())
    }
}
