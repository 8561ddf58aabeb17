/*
 * J19: assigning a package to a patient from the patient's account records the package's billing
 * (BillingViewModel) and the payment (InvoiceViewModel); a session saved from an appointment then
 * uses up one of its sessions, while direct vitals use none.
 */
package com.dalverex.ivtoxy

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.data.TherapyPackage
import com.dalverex.ivtoxy.viewmodel.BillingViewModel
import com.dalverex.ivtoxy.viewmodel.InvoiceViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The tests check results through the activity's view models as well as the screens, so the
 * assertions read billing and payment records directly.
 */
class AssignPackageTest : ShellTestBase() {

    /**
     * These getters ask ViewModelProvider each time; for the same activity it returns the instance
     * already stored there, creating it on first request.
     */
    private val billing get() = ViewModelProvider(rule.activity)[BillingViewModel::class.java]
    private val invoices get() = ViewModelProvider(rule.activity)[InvoiceViewModel::class.java]
    /**
     * Set by seedAndStart and compared with the records' patient ids; it stays 0 until seeding.
     */
    private var patientId = 0L

    /** Seeds a patient and a 10-session package (1000, 10% and 50 off: 850 payable), then goes home. */
    private fun seedAndStart(withAppointmentToday: Boolean = false) {
        runBlocking {
            patientId = dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = "Asha Rao", phone = "9876543210"))
            dao.savePackage(TherapyPackage(packageName = "Knee Rehab", totalSessions = 10, basePrice = 1000.0, discountPercent = 10, discountAmount = 50.0))
            if (withAppointmentToday) dao.saveAppointment(Appointment(
                patientId = patientId, patientName = "Asha Rao",
                date = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()), time = "10:00 AM", doctor = "Mehta"
            ))
        }
        startAtHome()
    }

    /** home → Patients → the patient's Account Info → Assign Package. */
    private fun openAssignFromAccount() {
        rule.onNodeWithText("Patients").tap()
        waitForText("Asha Rao")
        rule.onNodeWithContentDescription("Patient actions").tap()
        rule.onNodeWithText("\uD83D\uDC64 Account Info").tap()
        waitForText("Assign Package")
        rule.onNodeWithText("Assign Package").tap()
        // Waiting for both the payment field and the package name ensures the package list has
        // loaded before anything is tapped.
        waitForText("Payment \u20b9")
        waitForText("Knee Rehab")
    }

    private fun assign(amount: String) {
        // A package must be selected first; the first test shows that Assign without a selection
        // leaves the screen open and records nothing.
        rule.onNodeWithText("Knee Rehab").tap()
        // The assign screen does not scroll, so the text goes straight in.
        rule.onNode(hasSetTextAction() and hasText("Payment \u20b9")).performTextInput(amount)
        rule.onNodeWithText("Assign").tap()
        // waitForIdle lets the assignment's recomposition and navigation settle before the caller
        // checks anything.
        rule.waitForIdle()
    }

    @Test
    fun assigningAPackageRecordsItsBillingAndThePayment() {
        seedAndStart()
        openAssignFromAccount()
        // Assign before a package is chosen does nothing.
        rule.onNodeWithText("Assign").tap()
        rule.onNodeWithText("Payment \u20b9").assertExists()
        assertTrue(billing.billingRecords.isEmpty())

        assign("500")
        // Back on the patient's account.
        waitForText("Assign Package")
        rule.onNodeWithText("Payment \u20b9").assertDoesNotExist()

        val record = billing.billingRecords.single()
        // The billing record holds the patient id as an Int while saveProfile returns a Long,
        // hence the conversion.
        assertEquals(patientId.toInt(), record.patientId)
        assertEquals("Knee Rehab", record.packageName)
        assertEquals(10, record.totalSessions)
        assertEquals(10, record.remainingSessions)
        assertEquals(850.0, record.totalAmount, 1e-9)
        assertEquals(500.0, record.paidAmount, 1e-9)
        // Balance is total minus paid, 850 - 500 = 350, and remaining sessions start at the
        // package's total of 10.
        assertEquals(350.0, record.balanceAmount, 1e-9)

        val payment = invoices.invoiceHistory.value.single()
        assertEquals(patientId, payment.patientId)
        assertEquals("Asha Rao", payment.patientName)
        assertEquals("Knee Rehab", payment.packageName)
        assertEquals(1000.0, payment.basePrice, 1e-9)
        // The payment stores the whole discount: 10% of 1000 is 100, plus the flat 50, gives 150
        // off and 850 final.
        assertEquals(150.0, payment.discountAmount, 1e-9)
        assertEquals(850.0, payment.finalAmount, 1e-9)
        assertEquals(500.0, payment.amountReceived, 1e-9)
        // A part payment of 500 against 850 leaves the payment marked Unpaid.
        assertEquals("Unpaid", payment.status)

        // A second assignment paying the whole amount is a new record of each, marked Paid.
        rule.onNodeWithText("Assign Package").tap()
        waitForText("Payment \u20b9")
        assign("850")
        waitForText("Assign Package")
        // Records are appended in order, so index 1 is the second assignment: paying 850 leaves a
        // balance of 0 and the status Paid.
        assertEquals(2, billing.billingRecords.size)
        assertEquals(0.0, billing.billingRecords[1].balanceAmount, 1e-9)
        assertEquals("Paid", invoices.invoiceHistory.value[1].status)
    }

    private fun fillVitals() {
        // Fills each vitals field by its label; the three scores stay inside the 0-10 range their
        // labels give.
        rule.typeInto("Pain (0-10)", "4")
        rule.typeInto("Mobility (0-10)", "6")
        rule.typeInto("ROM (0-10)", "5")
        rule.typeInto("SpO2 %", "98")
        rule.typeInto("Systolic", "120")
        rule.typeInto("Diastolic", "80")
    }

    private fun back() {
        // Back goes through the activity's dispatcher on the UI thread, and then the rule waits
        // for the navigation to finish.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    @Test
    fun appointmentSessionUsesOnePackageSessionDirectVitalsNone() {
        seedAndStart(withAppointmentToday = true)
        openAssignFromAccount()
        assign("850")
        waitForText("Assign Package")
        // Two back presses leave the account and the patient list, returning to the home screen
        // with its Today's Appointments entry.
        back(); back()
        waitForText("Today's Appointments")

        rule.onNodeWithText("Today's Appointments").tap()
        waitForText("Asha Rao")
        rule.onNodeWithText("Asha Rao", substring = true).tap()
        waitForText("Save Session")
        fillVitals()
        rule.onNodeWithText("Save Session").tap()
        // waitUntil polls for up to 10 seconds until the single record shows 9 of its 10 sessions
        // left, so the check does not depend on exactly when the save finishes.
        rule.waitUntil(10_000) { billing.billingRecords.single().remainingSessions == 9 }
        waitForText("Completed")

        // Direct vitals from the patient's history save a log but keep the package's sessions.
        back()
        waitForText("Patients")
        rule.onNodeWithText("Patients").tap()
        waitForText("Asha Rao")
        rule.onNodeWithText("Asha Rao", substring = true).tap()
        waitForText("Record Vitals")
        rule.onNodeWithText("Record Vitals").tap()
        waitForText("Save Vitals")
        fillVitals()
        rule.onNodeWithText("Save Vitals").tap()
        // The count includes both the appointment session and this direct log, yet the package
        // keeps its 9 remaining sessions.
        waitForText("Sessions recorded: 2")
        assertEquals(9, billing.billingRecords.single().remainingSessions)
    }
}
