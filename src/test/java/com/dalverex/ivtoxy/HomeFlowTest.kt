/*
 * J5–J7: the first run (clinic profile, PIN set and confirmed), unlocking with the PIN on a later
 * start, and the home screen's profile, deletion password, back and exit.
 */
package com.dalverex.ivtoxy

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performTextReplacement
import com.dalverex.ivtoxy.security.DeletionPasswordManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * Each test starts the shell fresh, either straight to home or at the first-run setup.
 */
class HomeFlowTest : ShellTestBase() {

    @Test
    fun firstRunSavesClinicProfileThenPinOpensHome() {
        startAtHome("Care Clinic")
        // The first emission of the stored clinic profile must carry the name that was entered
        // during setup.
        val clinic = runBlocking { dao.getClinicProfile().first() }
        assertEquals("Care Clinic", clinic?.clinicName)
        rule.onNodeWithText("Care Clinic").assertExists()
        rule.onNodeWithText("License: 30 days left").assertExists()
    }

    @Test
    fun clinicNameIsRequired() {
        // With nothing stored, the shell opens on the Clinic Profile form.
        startShell()
        waitForText("Clinic Profile")
        rule.onNodeWithText("Save").tap()
        rule.onNodeWithText("Clinic name is required").assertExists()
        // An empty name saves nothing, so the stored profile is still null.
        assertEquals(null, runBlocking { dao.getClinicProfile().first() })
    }

    @Test
    fun mismatchedConfirmationStartsOver() {
        startShell()
        waitForText("Clinic Profile")
        rule.typeInto("Clinic Name", "Care Clinic")
        rule.onNodeWithText("Save").tap()
        waitForText("Set your 4-digit PIN")
        typePin("1234")
        rule.onNodeWithText("Confirm your 4-digit PIN").assertExists()
        // A different second entry fails the match and sends the flow back to the set step. The
        // next two 4321 entries then set and confirm a fresh PIN.
        typePin("5678")
        rule.onNodeWithText("PINs do not match. Try again.").assertExists()
        rule.onNodeWithText("Set your 4-digit PIN").assertExists()
        typePin("4321")
        typePin("4321")
        waitForText("Patients")
    }

    @Test
    fun laterStartUnlocksOnlyWithStoredPin() {
        startAtHome()
        // After a restart, the PIN stored during setup leads to the lock screen instead of home.
        restartShell()
        waitForText("Enter your PIN")
        typePin("0000")
        rule.onNodeWithText("Wrong PIN").assertExists()
        // After a wrong PIN the prompt stays, so the next digits start a new entry.
        rule.onNodeWithText("Enter your PIN").assertExists()
        // Backspace drops the last digit: 1, 9, ⌫, 2, 3, 4 enters 1234.
        typePin("19")
        rule.onNodeWithText("⌫").tap()
        typePin("234")
        waitForText("Patients")
    }

    @Test
    fun homeEditsProfileSetsPasswordAndAsksBeforeExit() {
        startAtHome("Care Clinic")
        rule.onNodeWithText("Edit Clinic Profile").tap()
        // The field is matched as editable and labelled Clinic Name; its whole text is replaced,
        // not appended to.
        rule.onNode(hasSetTextAction() and hasText("Clinic Name")).performTextReplacement("Care Clinic Plus")
        rule.onNodeWithText("Save").tap()
        waitForText("Edit Clinic Profile")
        rule.onNodeWithText("Care Clinic Plus").assertExists()

        rule.onNodeWithText("Set Deletion Password").tap()
        // The password dialog's only editable field is the target here.
        rule.onNode(hasSetTextAction()).performTextReplacement("secret")
        rule.onNodeWithText("Save").tap()
        // Checked through the manager against what it stored, not through the screen.
        assertTrue(DeletionPasswordManager.verify(rule.activity, "secret"))

        // Back from a screen returns home; back on home asks before exiting.
        rule.onNodeWithText("Patients").tap()
        rule.waitForIdle()
        // Back is sent through the activity's dispatcher on the UI thread, the same path a system
        // back press takes.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("Care Clinic Plus")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        waitForText("Exit App?")
        rule.onNodeWithText("Cancel").tap()
        rule.onNodeWithText("Exit App?").assertDoesNotExist()
        assertFalse(exited)
        // Exit needs a second confirmation; only "Yes, exit" sets exited.
        rule.onNodeWithText("Exit").tap()
        rule.onNodeWithText("Yes, exit").tap()
        assertTrue(exited)
    }
}
