/*
 * J21: an invoice opened from the billing desk's past invoices. Edit stores the new amounts and
 * rewrites the invoice file, which Show and Share then send; Delete needs the deletion password
 * and removes the file, the invoice's cash records and the record.
 */
package com.dalverex.ivtoxy

import android.content.Intent
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.FinancialRecord
import com.dalverex.ivtoxy.data.InvoiceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.security.DeletionPasswordManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * openInvoice seeds the database and the invoice file, then navigates. Both tests then read the
 * record, the file and the cash rows straight from storage.
 */
class InvoiceDetailTest : ShellTestBase() {

    /**
     * Set by openInvoice; reading it before that throws.
     */
    private lateinit var file: File

    /**
     * Returns null both when there is no invoice and when there is more than one.
     */
    private fun record() = runBlocking { dao.getAllInvoices().first() }.singleOrNull()

    /**
     * Reads financial_records through Room's open helper, ordered by id, since the test needs
     * every row's invoiceId.
     */
    private fun cashInvoiceIds(): List<Int> =
        AppDatabase.getInstance(rule.activity).openHelper.readableDatabase
            .query("SELECT invoiceId FROM financial_records ORDER BY id").use { c ->
                generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList()
            }

    /**
     * Seeds invoice 1 (1000 less 100, 600 received: 300 due) with its file and cash record, and a
     * cash record of another invoice; opens it from the billing desk.
     */
    private fun openInvoice() {
        // Same yyyy-MM-dd text that goes into the invoice date and the file name.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        runBlocking {
            val pid = dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = "Asha Rao", phone = "9876543210"))
            // Final is 1000 − 100 = 900; with 600 received, 300 is due.
            val inv = InvoiceRecord(patientId = pid, patientName = "Asha Rao", patientUniqueId = "0001/01/26", packageName = "Knee Rehab",
                totalAmount = 1000.0, discountAmount = 100.0, receivedAmount = 600.0, balanceDue = 300.0, date = today)
            // The file name needs the id, so the record is saved first. It is then saved again
            // with that id and the file's path, and record() later finds a single row.
            val id = dao.saveInvoiceRecord(inv)
            // The file holds "old" so that a rewrite is visible.
            file = File(File(rule.activity.filesDir, "invoices").apply { mkdirs() }, "Invoice_${id}_$today.txt").apply { writeText("old") }
            dao.saveInvoiceRecord(inv.copy(id = id, invoiceFilePath = file.absolutePath))
            // This invoice's cash row carries the final 900 and the 600 received.
            dao.saveFinancialRecord(FinancialRecord(date = today, patientId = pid, invoiceId = id.toInt(), invoiceAmount = 900.0, receivedAmount = 600.0))
            // Cash row of invoice 99, which a delete of this invoice must leave in place.
            dao.saveFinancialRecord(FinancialRecord(date = today, patientId = pid, invoiceId = 99, invoiceAmount = 50.0))
        }
        startAtHome()
        rule.onNodeWithText("Billing Desk").tap()
        waitForText("New Invoice")
        // The View button may sit off-screen in the lazy list, so the list is scrolled to it
        // before the tap.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("View"))
        rule.onNodeWithText("View").tap()
        // Invoice No: 1 is the first id in the fresh database.
        waitForText("Invoice No: 1")
    }

    /**
     * Replaces the whole text of the editable field carrying that label.
     */
    private fun setField(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextReplacement(text)

    @Test
    fun editStoresTheAmountsAndRewritesTheFileThatShowAndShareSend() {
        openInvoice()
        rule.onNodeWithText("Edit").tap()
        waitForText("Edit Invoice")
        // The received amount is filled in with two decimals.
        rule.onNode(hasSetTextAction() and hasText("600.00")).assertExists()
        // The edit's own check: a zero total is refused and nothing changes.
        setField("Total Amount", "0")
        rule.onNodeWithText("Save").tap()
        waitForText("Enter a valid total amount")
        // The discount is still 100, which shows the refused save stored nothing.
        assertEquals(100.0, record()!!.discountAmount, 1e-9)

        setField("Total Amount", "1000")
        setField("Discount", "50")
        setField("Received Amount", "900")
        rule.onNodeWithText("Save").tap()
        // The edit dialog closes only after the save, so the record is read once no dialog is
        // left.
        rule.waitUntil(10_000) { rule.onAllNodes(isDialog()).fetchSemanticsNodes().isEmpty() }
        val rec = record()!!
        // Final is 1000 − 50 = 950; with 900 received, 50 is due.
        assertEquals(listOf(1000.0, 50.0, 900.0, 50.0), listOf(rec.totalAmount, rec.discountAmount, rec.receivedAmount, rec.balanceDue))
        val text = file.readText()
        assertTrue(text.startsWith("Care Clinic\n"))
        // The rewritten file lists discount, final and received on consecutive lines.
        assertTrue(text.contains("Discount: Rs 50.00\nFinal: Rs 950.00\nReceived: Rs 900.00\n"))
        assertTrue(text.contains("Due: Rs 50.00"))
        rule.onNodeWithText("Received: Rs 900.00").assertExists()
        rule.onNodeWithText("Rs 50.00").assertExists()
        assertEquals("Invoice updated", ShadowToast.getTextOfLatestToast())

        rule.onNodeWithText("Show").tap()
        // Show puts the file's exact text in a toast.
        assertEquals(text, ShadowToast.getTextOfLatestToast())
        rule.onNodeWithText("Share").tap()
        // Share starts a chooser wrapping an ACTION_SEND whose text is the file's text; the
        // deprecated untyped getParcelableExtra is used to unwrap it.
        val chooser = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun deleteNeedsTheDeletionPasswordThenRemovesFileCashRecordsAndInvoice() {
        openInvoice()
        rule.onNodeWithText("Delete").tap()
        waitForText("Delete Invoice?")
        // Matches the Delete inside the dialog, not the screen's own Delete button.
        val confirm = rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog()))

        // No password set yet: refused.
        setField("Deletion password", "secret")
        confirm.tap()
        waitForText("Set the deletion password first (Home screen).")
        // The password is set through the manager while the dialog is open; the field still holds
        // "secret", which is now wrong.
        DeletionPasswordManager.setPassword(rule.activity, "letmein")
        // A wrong password: refused, nothing removed.
        confirm.tap()
        waitForText("Incorrect password.")
        assertTrue(file.exists())
        // After the refusals, both cash rows, the file and the record are still present.
        assertEquals(listOf(1, 99), cashInvoiceIds())
        assertTrue(record() != null)

        setField("Deletion password", "letmein")
        // With the matching password the delete goes ahead and the screen returns to the desk.
        confirm.tap()
        // Back on the billing desk with the invoice, its file and its cash record gone.
        waitForText("New Invoice")
        // The delete runs asynchronously, so the test polls until the record is gone.
        rule.waitUntil(10_000) { record() == null }
        assertFalse(file.exists())
        // Only invoice 1's cash row is removed; invoice 99's stays.
        assertEquals(listOf(99), cashInvoiceIds())
        assertEquals("Invoice and cash record deleted", ShadowToast.getTextOfLatestToast())
    }
}
