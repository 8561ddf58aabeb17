/*
 * J18: therapy packages through AppShell: adding one lists it with its payable amount, editing
 * keeps the same row, a delete asks first, and the add dialog's own checks block a bad save.
 */
package com.dalverex.ivtoxy

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PackagesTest : ShellTestBase() {

    private fun openPackages() {
        startAtHome()
        rule.onNodeWithText("Therapy Packages").tap()
        waitForText("No packages yet.")
    }

    private fun packages() = runBlocking { dao.getAllPackages().first() }

    @Test
    fun addEditAndDeleteAPackage() {
        openPackages()
        rule.onNodeWithContentDescription("Add Package").tap()
        waitForText("Add New Package")
        rule.typeInto("Package Name", "Knee Rehab")
        rule.typeInto("Number of Sessions *", "10")
        rule.typeInto("Price (\u20b9) *", "1000")
        // A flat amount typed and then left for a percentage is neither shown nor saved.
        rule.typeInto("Flat Discount Amount (\u20b9)", "50")
        rule.onNodeWithText("\u20b9950.00").assertExists()
        rule.onNodeWithText("Percentage (%)").tap()
        rule.typeInto("Discount Percentage (%)", "10")
        rule.onNodeWithText("\u20b9900.00").assertExists()
        rule.onNodeWithText("Save Package").tap()
        waitForText("Payable: \u20b9900.00")
        rule.onNodeWithText("Knee Rehab").assertExists()
        rule.onNodeWithText("10 sessions").assertExists()
        val saved = packages().single()
        assertEquals(10, saved.discountPercent)
        assertEquals(0.0, saved.discountAmount, 0.0)

        // Editing opens the dialog filled from the package and updates the same row.
        rule.onNodeWithContentDescription("Edit Package").tap()
        waitForText("Update Package")
        rule.onNode(hasSetTextAction() and hasText("Knee Rehab")).assertExists()
        rule.onNode(hasSetTextAction() and hasText("Price (\u20b9) *")).performTextReplacement("2000")
        rule.onNodeWithText("Update Package").tap()
        waitForText("Payable: \u20b91800.00")
        val edited = packages().single()
        assertEquals(saved.id, edited.id)
        assertEquals(2000.0, edited.basePrice, 0.0)

        // Cancel keeps the package; Delete removes it.
        rule.onNodeWithContentDescription("Delete Package").tap()
        waitForText("Delete Package?")
        rule.onNodeWithText("Cancel").tap()
        rule.onNodeWithText("Delete Package?").assertDoesNotExist()
        assertEquals(1, packages().size)
        rule.onNodeWithContentDescription("Delete Package").tap()
        waitForText("Delete Package?")
        rule.onNodeWithText("Delete").tap()
        waitForText("No packages yet.")
        assertTrue(packages().isEmpty())
    }

    @Test
    fun dialogChecksEachFieldAndSavesNothingUntilValid() {
        openPackages()
        rule.onNodeWithContentDescription("Add Package").tap()
        waitForText("Add New Package")
        // Every check reports at once; an empty flat discount is not taken as none.
        rule.onNodeWithText("Save Package").tap()
        rule.onNodeWithText("Package name required").assertExists()
        rule.onNodeWithText("Valid session count required").assertExists()
        rule.onNodeWithText("Valid price required").assertExists()
        rule.onNodeWithText("Invalid discount amount").assertExists()

        // A zero count or price fails; only digits reach the session field.
        rule.typeInto("Package Name", "  Back Care  ")
        rule.typeInto("Number of Sessions *", "0")
        rule.typeInto("Price (\u20b9) *", "0")
        rule.typeInto("Flat Discount Amount (\u20b9)", "0")
        rule.onNodeWithText("Package name required").assertDoesNotExist()
        rule.onNodeWithText("Save Package").tap()
        rule.onNodeWithText("Valid session count required").assertExists()
        rule.onNodeWithText("Valid price required").assertExists()
        rule.onNodeWithText("Invalid discount amount").assertDoesNotExist()
        rule.onNode(hasSetTextAction() and hasText("Number of Sessions *")).performTextReplacement("5a")
        rule.onNode(hasText("Number of Sessions *") and hasText("0")).assertExists()
        rule.onNode(hasSetTextAction() and hasText("Number of Sessions *")).performTextReplacement("5")
        rule.onNode(hasSetTextAction() and hasText("Price (\u20b9) *")).performTextReplacement("300")

        // A percentage above 100 fails; 100 passes and leaves nothing to pay.
        rule.onNodeWithText("Percentage (%)").tap()
        rule.typeInto("Discount Percentage (%)", "150")
        rule.onNodeWithText("Save Package").tap()
        rule.onNodeWithText("Percentage must be 0\u2013100").assertExists()
        assertTrue(packages().isEmpty())
        rule.onNode(hasSetTextAction() and hasText("Discount Percentage (%)")).performTextReplacement("100")
        rule.onNodeWithText("Save Package").tap()
        waitForText("Payable: \u20b90.00")
        val saved = packages().single()
        assertEquals("Back Care", saved.packageName)
        assertEquals(5, saved.totalSessions)
    }
}
