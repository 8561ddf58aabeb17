/*
 * J20 and J22 on the billing desk: raising an invoice stores the record, its cash record and the
 * invoice file and lists it under its month; no patient saves nothing; an advance left on one
 * invoice pays towards the next. The saved files' date range and one month's figures.
 */
package com.dalverex.ivtoxy

import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.InvoiceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.ui.screens.fmtMonthLabel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class BillingDeskTest : ShellTestBase() {

    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private var patientId = 0L

    private fun invoices() = runBlocking { dao.getAllInvoices().first() }.sortedBy { it.id }

    /** (invoiceId, invoiceAmount, receivedAmount) of every cash record; the DAO has no reader. */
    private fun cashRows(): List<Triple<Int, Double, Double>> =
        AppDatabase.getInstance(rule.activity).openHelper.readableDatabase
            .query("SELECT invoiceId, invoiceAmount, receivedAmount FROM financial_records ORDER BY id").use { c ->
                generateSequence { if (c.moveToNext()) Triple(c.getInt(0), c.getDouble(1), c.getDouble(2)) else null }.toList()
            }

    private fun openDesk(seed: suspend () -> Unit = {}) {
        runBlocking {
            patientId = dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = "Asha Rao", phone = "9876543210"))
            seed()
        }
        startAtHome()
        rule.onNodeWithText("Billing Desk").tap()
        waitForText("New Invoice")
    }

    /** Fills the new-invoice form for Asha Rao and saves; waits for the invoice's file path. */
    private fun raise(total: String, received: String, discount: String = "") {
        val before = invoices().size
        rule.onNodeWithText("Patient").tap()
        rule.waitForIdle()
        rule.onNodeWithText("Asha Rao").tap()
        rule.typeInto("Package", "Knee Rehab")
        rule.typeInto("Total Amount", total)
        if (discount.isNotEmpty()) rule.typeInto("Discount", discount)
        rule.typeInto("Received Amount", received)
        rule.onNodeWithText("Save Invoice").tap()
        rule.waitUntil(10_000) { invoices().let { it.size > before && it.last().invoiceFilePath.isNotBlank() } }
        rule.waitForIdle()
    }

    /** Whether the desk's list holds a row with [text], scrolling the list to it. */
    private fun listed(text: String) =
        runCatching { rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }.isSuccess

    @Test
    fun raisedInvoiceIsStoredWithItsCashRecordAndFileAndListedUnderItsMonth() {
        openDesk()
        // No patient chosen: the message shows and nothing is stored.
        rule.onNodeWithText("Save Invoice").tap()
        waitForText("Please select a patient")
        assertTrue(invoices().isEmpty())
        assertTrue(cashRows().isEmpty())

        raise(total = "1000", discount = "100", received = "600")
        rule.onNodeWithText("Please select a patient").assertDoesNotExist()
        val inv = invoices().single()
        assertEquals(patientId, inv.patientId)
        assertEquals("Asha Rao", inv.patientName)
        assertEquals("0001/01/26", inv.patientUniqueId)
        assertEquals("Knee Rehab", inv.packageName)
        assertEquals(today, inv.date)
        assertEquals(listOf(1000.0, 100.0, 600.0, 0.0, 300.0),
            listOf(inv.totalAmount, inv.discountAmount, inv.receivedAmount, inv.advanceAdjusted, inv.balanceDue))
        assertEquals(listOf(Triple(inv.id.toInt(), 900.0, 600.0)), cashRows())

        val file = File(inv.invoiceFilePath)
        assertEquals(File(File(rule.activity.filesDir, "invoices"), "Invoice_${inv.id}_$today.txt"), file)
        val text = file.readText()
        assertTrue(text.startsWith("Care Clinic\n"))
        assertTrue(text.contains("INVOICE No: ${inv.id}\n"))
        assertTrue(text.contains("Final: Rs 900.00\nReceived: Rs 600.00\n"))
        assertTrue(text.contains("Due: Rs 300.00"))
        assertEquals("Invoice saved: invoices/${file.name}", ShadowToast.getTextOfLatestToast())

        // Past invoices: under this month's heading, with its balance; the file is listed too.
        assertTrue(listed(fmtMonthLabel(today.take(7))))
        assertTrue(listed("Due: Rs 300.00"))
        assertTrue(listed(file.name))
    }

    @Test
    fun advanceLeftOnOneInvoicePaysTowardsTheNext() {
        openDesk()
        raise(total = "500", received = "700")
        val first = invoices().single()
        assertEquals(-200.0, first.balanceDue, 1e-9)
        assertTrue(listed("Advance: Rs 200.00"))

        raise(total = "1000", received = "500")
        val (earlier, next) = invoices()
        // 500 cash and the 200 advance: 700 received, 300 still due; the advance is used up.
        assertEquals(listOf(700.0, 200.0, 300.0), listOf(next.receivedAmount, next.advanceAdjusted, next.balanceDue))
        assertEquals(0.0, earlier.balanceDue, 1e-9)
        // The cash record holds only the cash.
        assertEquals(Triple(next.id.toInt(), 1000.0, 500.0), cashRows().last())
        assertTrue(File(next.invoiceFilePath).readText().contains("Cash: Rs 500.00 + Adv: Rs 200.00"))
        assertTrue(listed("Cash: Rs 500.00 + Adv: Rs 200.00"))

        // Nothing held any more: a third invoice pays cash only.
        raise(total = "100", received = "0")
        assertEquals(0.0, invoices().last().advanceAdjusted, 1e-9)
        assertEquals(100.0, invoices().last().balanceDue, 1e-9)
    }

    @Test
    fun lastSevenDaysKeepsOnlyTheFilesWrittenInThem() {
        // Files written at noon today, six days ago (the range's first day) and seven days ago.
        val dir = File(rule.activity.filesDir, "invoices").apply { mkdirs() }
        val names = listOf(0, 6, 7).map { daysAgo ->
            val cal = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); add(Calendar.DAY_OF_YEAR, -daysAgo) }
            File(dir, "Invoice_${daysAgo + 1}_x.txt").apply { writeText("x"); setLastModified(cal.timeInMillis) }.name
        }
        openDesk()
        assertTrue(names.all { listed(it) })

        assertTrue(listed("Last 7 days"))
        rule.onNodeWithText("Last 7 days").tap()
        rule.waitForIdle()
        assertTrue(listed(names[0]))
        assertTrue(listed(names[1]))
        assertFalse(listed(names[2]))

        assertTrue(listed("Clear"))
        rule.onNodeWithText("Clear").tap()
        rule.waitForIdle()
        assertTrue(listed(names[2]))
    }

    @Test
    fun monthFiguresCountOnlyThatMonthsInvoicesAndFollowTheArrows() {
        val cal = Calendar.getInstance()
        val df = SimpleDateFormat("yyyy-MM", Locale.US)
        val thisMonth = df.format(cal.time)
        cal.add(Calendar.MONTH, -1)
        val lastMonth = df.format(cal.time)
        openDesk {
            dao.saveInvoiceRecord(InvoiceRecord(patientId = patientId, patientName = "Asha Rao", totalAmount = 1000.0, receivedAmount = 600.0, balanceDue = 400.0, date = "$thisMonth-01"))
            dao.saveInvoiceRecord(InvoiceRecord(patientId = patientId, patientName = "Asha Rao", totalAmount = 500.0, receivedAmount = 500.0, date = "$thisMonth-02"))
            dao.saveInvoiceRecord(InvoiceRecord(patientId = patientId, patientName = "Asha Rao", totalAmount = 300.0, receivedAmount = 100.0, balanceDue = 200.0, date = "$lastMonth-28"))
        }
        // Past invoices are grouped under both months.
        rule.waitUntil(5_000) { listed(fmtMonthLabel(lastMonth)) }
        assertTrue(listed(fmtMonthLabel(thisMonth)))

        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Collected", substring = true))
        for (line in listOf("Invoices: 2", "Invoiced: Rs 1,500.00", "Received: Rs 1,100.00", "Balance: Rs 400.00", "Collected: 73%"))
            rule.onNodeWithText(line).assertExists()

        rule.onNodeWithContentDescription("Previous month").tap()
        waitForText("Invoices: 1")
        rule.onNodeWithText("Invoiced: Rs 300.00").assertExists()
        rule.onNodeWithText("Collected: 33%").assertExists()

        rule.onNodeWithContentDescription("Next month").tap()
        rule.onNodeWithContentDescription("Next month").tap()
        waitForText("Invoices: 0")
        rule.onNodeWithText("Collected: 0%").assertExists()
    }
}
