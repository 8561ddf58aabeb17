/*
 * J8–J11: adding a patient (its NNNN/MM/YY id, start date, notes and the form's checks), editing a
 * patient (the name copied into appointment, invoice and financial rows), deleting behind the
 * deletion password, completing treatment and reactivating from All Patients, and the patient's
 * account.
 */
package com.dalverex.ivtoxy

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.FinancialRecord
import com.dalverex.ivtoxy.data.InvoiceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.security.DeletionPasswordManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.util.Calendar
import java.util.TimeZone

class PatientsTest : ShellTestBase() {

    /**
     * Every seeded patient gets the same uniqueId 0001/01/26 and the same age, phone and
     * condition; only the name varies, and the returned value is the new row's id.
     */
    private fun seedPatient(name: String = "Asha Rao"): Long =
        runBlocking { dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = name, age = 34, phone = "9876543210", condition = "ACL Tear")) }

    /**
     * A one-time snapshot of all stored profiles, read from the flow's first emission.
     */
    private fun profiles() = runBlocking { dao.getAllProfiles().first() }

    private fun openList() {
        startAtHome()
        rule.onNodeWithText("Patients").tap()
        rule.waitForIdle()
    }

    /** Opens the row menu of the only listed patient and picks [item]. */
    private fun rowAction(item: String) {
        // onNodeWithContentDescription fails when more than one node matches, so this helper works
        // only while exactly one patient row is listed.
        rule.onNodeWithContentDescription("Patient actions").tap()
        rule.waitForIdle()
        rule.onNodeWithText(item).tap()
        rule.waitForIdle()
    }

    private fun pick(field: String, option: String) {
        // Opens the dropdown by tapping the node that shows the field's label, then taps the
        // option's text in the opened menu.
        rule.onNode(hasText(field)).tap()
        rule.waitForIdle()
        rule.onNodeWithText(option).tap()
        rule.waitForIdle()
    }

    private fun openAddForm() {
        openList()
        rule.onNodeWithContentDescription("Add Patient").tap()
        waitForText("Register New Patient")
    }

    @Test
    fun addedPatientIsListedWithItsUniqueId() {
        // West of UTC, where the picker's day, which starts at UTC midnight, is still the day before.
        val zone = TimeZone.getDefault()
        // New York is set for this test only; the finally block restores the JVM-wide default, so
        // later tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            addPatientThroughTheForm()
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    private fun addPatientThroughTheForm() {
        openAddForm()
        rule.typeInto("Name", "Asha Rao")
        rule.typeInto("Age", "34")
        pick("Gender", "Female")
        rule.typeInto("Phone", "9876543210")
        pick("Condition / Diagnosis", "ACL Tear")
        rule.typeInto("Notes", "Left knee, post-op")
        // The date field is found as the clickable node that contains its label, and tapping it
        // opens the date picker.
        rule.onNode(hasClickAction() and hasAnyDescendant(hasText("Therapy Start Date"))).tap()
        rule.onNodeWithContentDescription("Switch to text input mode").tap()
        // The digits typed are 03052024 and the form must then show 05/03/2024, so the order typed
        // into the picker and the order the form shows differ; the assertion also catches the date
        // shifting to the previous day in this zone.
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("03052024")
        rule.onNodeWithText("OK").tap()
        rule.onNodeWithText("05/03/2024").assertExists()
        rule.onNodeWithText("Save").tap()
        waitForText("Asha Rao")
        val c = Calendar.getInstance()
        // The first patient's id is 0001 followed by the current month and two-digit year: in
        // March 2026, MONTH is 2, plus one gives 03, and 2026 % 100 gives 26, so the id is
        // 0001/03/26.
        val id = "0001/%02d/%02d".format(c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR) % 100)
        // The list row shows the id together with the age, as 34y.
        waitForText("ID $id • 34y")
        val saved = profiles().single()
        assertEquals(id, saved.uniqueId)
        assertEquals("Female", saved.gender)
        assertEquals("ACL Tear", saved.condition)
        assertEquals("05/03/2024", saved.therapyStartDate)
        assertEquals("Left knee, post-op", saved.notes)
    }

    @Test
    fun addFormRefusesBlankNameAndShortPhone() {
        openAddForm()
        // Saving an empty form stops at the name check first, and its message comes as a toast.
        rule.onNodeWithText("Save").tap()
        assertEquals("Name is required", ShadowToast.getTextOfLatestToast())
        rule.typeInto("Name", "Asha Rao")
        rule.typeInto("Age", "34")
        pick("Gender", "Female")
        // Five digits fail the phone check, which requires exactly ten.
        rule.typeInto("Phone", "98765")
        rule.onNodeWithText("Save").tap()
        assertEquals("Phone must be exactly 10 digits", ShadowToast.getTextOfLatestToast())
        rule.waitForIdle()
        // The refused form stays open, and the empty profile list below shows that neither refusal
        // saved anything.
        rule.onNodeWithText("Register New Patient").assertExists()
        assertTrue(profiles().isEmpty())
    }

    @Test
    fun editRenamesAppointmentInvoiceAndFinancialRows() {
        val id = seedPatient("Asha Rao")
        runBlocking {
            // Each of these rows carries its own copy of the patient's name, which the edit has to
            // update along with the profile.
            dao.saveAppointment(Appointment(patientId = id, patientName = "Asha Rao", date = "2026-01-10", time = "10:00"))
            dao.saveInvoiceRecord(InvoiceRecord(patientId = id, patientName = "Asha Rao", date = "2026-01-10"))
            dao.saveFinancialRecord(FinancialRecord(patientId = id, patientName = "Asha Rao"))
        }
        openList()
        waitForText("Asha Rao")
        rowAction("✏️ Edit Patient")
        val nameField = rule.onNode(hasSetTextAction() and hasText("Full Name *"))
        // The dialog's own check: a blank name is refused and nothing is saved.
        nameField.performTextReplacement("  ")
        rule.onNodeWithText("Save Changes").tap()
        // A name made only of spaces counts as blank, and the dialog stays open with its message.
        rule.onNodeWithText("Name is required.").assertExists()
        nameField.performTextReplacement("Asha Menon")
        rule.onNodeWithText("Save Changes").tap()
        waitForText("Asha Menon")
        // The financial name is polled for up to 10 seconds rather than read once, so the test
        // does not depend on when that write lands relative to the list showing the new name.
        rule.waitUntil(10_000) { financialNames() == listOf("Asha Menon") }
        assertEquals("Asha Menon", profiles().single().name)
        // Appointments and invoices are read through the DAO's own queries, and each must hold
        // exactly one renamed row.
        assertEquals(listOf("Asha Menon"), runBlocking { dao.getAllAppointmentsWithPhone().first().map { it.patientName } })
        assertEquals(listOf("Asha Menon"), runBlocking { dao.getInvoicesForPatient(id).first().map { it.patientName } })
    }

    // The DAO has no reader for financial rows; read the table directly.
    private fun financialNames(): List<String> =
        AppDatabase.getInstance(rule.activity).openHelper.readableDatabase
            .query("SELECT patientName FROM financial_records").use { c ->
                buildList { while (c.moveToNext()) add(c.getString(0)) }
            }

    @Test
    fun deleteNeedsTheDeletionPassword() {
        seedPatient("Asha Rao")
        openList()
        waitForText("Asha Rao")
        // No password set: a warning instead of the field, and Delete removes nothing.
        rowAction("🗑️ Delete Patient")
        // substring = true because the warning is matched by its opening words only.
        rule.onNodeWithText("Deletion password not set", substring = true).assertExists()
        rule.onNodeWithText("Delete").tap()
        rule.waitForIdle()
        // The dialog is still open and the profile count is still 1, so Delete did nothing without
        // a password.
        rule.onNodeWithText("Delete Patient").assertExists()
        assertEquals(1, profiles().size)
        rule.onNodeWithText("Cancel").tap()

        // Stores the password directly; the next opening of the dialog then shows the password
        // field instead of the warning.
        DeletionPasswordManager.setPassword(rule.activity, "secret")
        rowAction("🗑️ Delete Patient")
        val field = rule.onNode(hasSetTextAction() and hasText("Deletion Password"))
        field.performTextReplacement("wrong")
        rule.onNodeWithText("Delete").tap()
        rule.onNodeWithText("Incorrect password. Access denied.").assertExists()
        assertEquals(1, profiles().size)
        // Surrounding spaces are accepted, so the entered password is compared without them.
        field.performTextReplacement(" secret ")
        rule.onNodeWithText("Delete").tap()
        waitForText("No current patients.")
        assertTrue(profiles().isEmpty())
        // The active list is empty and so is the inactive one, so the patient was removed, not
        // just marked as completed.
        assertTrue(runBlocking { dao.getPatientsByActiveStatus(false).first() }.isEmpty())
    }

    @Test
    fun completedPatientMovesToAllPatientsAndBackOnReactivate() {
        seedPatient("Asha Rao")
        openList()
        waitForText("Asha Rao")
        // Completing treatment takes the patient out of the current list, which then shows its
        // empty text.
        rowAction("✅ Complete Treatment")
        rule.onNodeWithText("Yes, Complete").tap()
        waitForText("No current patients.")

        rule.onNodeWithText("All").tap()
        waitForText("Treatment Completed")
        rule.onNodeWithText("Asha Rao").assertExists()
        // The icon is found by its content description; the confirm button below is a different
        // node, found by its text.
        rule.onNodeWithContentDescription("Reactivate").tap()
        rule.waitForIdle()
        rule.onNodeWithText("Reactivate Patient?").assertExists()
        rule.onNodeWithText("Reactivate").tap()
        waitForText("No completed patients yet.")

        // Back on the current list, the reactivated patient is listed again and stored as active.
        rule.onNodeWithContentDescription("Back").tap()
        waitForText("Asha Rao")
        assertTrue(profiles().single().isActive)
    }

    @Test
    fun accountShowsThePatientsInvoicesAndTotalsAndViewOpensOne() {
        val id = seedPatient("Asha Rao")
        // A second patient whose invoice must stay out of Asha Rao's account.
        val other = seedPatient("Ravi Kumar")
        // newest is the id returned for the last invoice saved, which is the one that View must
        // open.
        val newest = runBlocking {
            dao.saveInvoiceRecord(InvoiceRecord(patientId = id, patientName = "Asha Rao", packageName = "Knee Pack",
                totalAmount = 1000.0, discountAmount = 100.0, receivedAmount = 600.0, balanceDue = 300.0, date = "2026-01-10"))
            dao.saveInvoiceRecord(InvoiceRecord(patientId = other, patientName = "Ravi Kumar", packageName = "Other Pack",
                totalAmount = 700.0, balanceDue = 700.0, date = "2026-01-12"))
            // Received exceeds the total here, so the balance is negative: 500 - 700 = -200.
            dao.saveInvoiceRecord(InvoiceRecord(patientId = id, patientName = "Asha Rao", packageName = "Back Pack",
                totalAmount = 500.0, receivedAmount = 700.0, balanceDue = -200.0, date = "2026-02-01"))
        }
        openList()
        waitForText("Asha Rao")
        // Rows are newest first: Ravi Kumar, then Asha Rao.
        rule.onAllNodes(hasContentDescription("Patient actions"))[1].tap()
        rule.waitForIdle()
        rule.onNodeWithText("👤 Account Info").tap()
        waitForText("Back Pack")
        // Only her invoices count: payable 900 + 500, net 300 - 200, received the difference.
        rule.onNodeWithText("Rs 1,400.00").assertExists()
        // Received: 600 + 700 = 1300.
        rule.onNodeWithText("Rs 1,300.00").assertExists()
        rule.onNodeWithText("Net Receivable:").assertExists()
        // Net receivable is the sum of the balances: 300 + (-200) = 100.
        rule.onNodeWithText("Rs 100.00").assertExists()
        // Only the positive balance, 300 on Knee Pack, counts as a pending due.
        rule.onNodeWithText("Includes pending dues: Rs 300.00 on 1 invoice(s)").assertExists()
        // The negative balance of Back Pack shows as 200 of unused advance.
        rule.onNodeWithText("Includes unused advance: Rs 200.00").assertExists()

        // Newest date first: the earlier invoice comes below.
        val ledger = rule.onNode(hasScrollToIndexAction())
        // Scrolling to Knee Pack fails if that row is missing from the ledger; scrolling back to
        // index 0 then puts the top row first, so the first View button belongs to the newest
        // invoice.
        ledger.performScrollToNode(hasText("Knee Pack"))
        ledger.performScrollToIndex(0)
        rule.onAllNodesWithText("View")[0].tap()
        // The opened invoice shows its number, which equals the saved row's id.
        waitForText("Invoice No: $newest")
        rule.onNodeWithText("Back Pack").assertExists()
    }
}
