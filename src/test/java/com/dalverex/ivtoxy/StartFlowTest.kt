/*
 * J1–J3: MainActivity from sign-in through the licence check to the paywall, with the stand-ins
 * (the licence server refuses, billing answers unpaid), and LicenseManager's answers to a refusing
 * server. The FirebaseAuth stand-in keeps its user for the whole JVM, so each test starts signed out.
 */
package com.dalverex.ivtoxy

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.dalverex.ivtoxy.auth.LicenseManager
import com.dalverex.ivtoxy.auth.LicenseStatus
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    /**
     * Placed inside the chain below, so the activity launches only after the sign-out has run.
     */
    val rule = createAndroidComposeRule<MainActivity>()

    // Signs the stand-in out before MainActivity starts; the app itself never signs out.
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            FirebaseAuth::class.java.getDeclaredField("currentUser").apply { isAccessible = true }
                .set(FirebaseAuth.getInstance(), null)
        }
    }).around(rule)

    /**
     * The refusal carries the document path after this prefix, so every match on it is a substring
     * match.
     */
    private val refused = "Firebase Error: PERMISSION_DENIED"
    private val noOrder = "Could not start payment. Please try again."

    /**
     * Clicks through the semantics action, so it works even when the node sits outside
     * Robolectric's small window.
     */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    /**
     * The matcher must find exactly one editable node carrying the label; onNode fails on none or
     * several.
     */
    private fun typeInto(label: String, text: String) =
        rule.onNode(hasSetTextAction() and hasText(label)).performTextInput(text)

    /**
     * Polls the tree for up to 10 s and fails with a timeout if the text never shows.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }

    private fun signInToPaywall() {
        typeInto("E-mail", "doc@clinic.in")
        typeInto("Password", "secret")
        rule.onNodeWithText("Sign In").tap()
        waitForText(refused, substring = true)
    }

    @Test
    fun signInNeedsBothFieldsThenRunsLicenceCheckAndKeepsUserSignedIn() {
        // Both fields are empty here, so the form stops at its validation message.
        rule.onNodeWithText("Sign In").tap()
        rule.onNodeWithText("Please enter your e-mail and password.").assertExists()
        typeInto("E-mail", "doc@clinic.in")
        rule.onNodeWithText("Sign In").tap()
        rule.onNodeWithText("Please enter your e-mail and password.").assertExists()
        // No user is signed in by an incomplete form.
        assertNull(FirebaseAuth.getInstance().currentUser)

        typeInto("Password", "secret")
        rule.onNodeWithText("Sign In").tap()
        waitForText(refused, substring = true)
        rule.onNodeWithText("Pay Now").assertExists()
        rule.onNodeWithText("Sign in to continue").assertDoesNotExist()

        // A later start with the user still signed in goes straight to the check.
        rule.activityRule.scenario.recreate()
        rule.waitForIdle()
        waitForText(refused, substring = true)
        rule.onNodeWithText("Sign in to continue").assertDoesNotExist()
    }

    @Test
    fun paywallRetryRunsCheckAgainAndExitFinishes() {
        signInToPaywall()
        // Retry leaves the paywall for the check's progress indicator, then the check ends on the paywall again.
        rule.mainClock.autoAdvance = false
        rule.onNodeWithText("Retry").tap()
        var checking = false
        // The flag latches to true on the first of five frames that shows exactly one
        // indeterminate progress bar and no Pay Now.
        repeat(5) {
            rule.mainClock.advanceTimeByFrame()
            checking = checking || (rule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().size == 1 &&
                rule.onAllNodesWithText("Pay Now").fetchSemanticsNodes().isEmpty())
        }
        // Switched back on so the rest of the test runs on the normal clock.
        rule.mainClock.autoAdvance = true
        assertTrue(checking)
        waitForText(refused, substring = true)
        rule.onNodeWithText("Pay Now").assertExists()

        // Taken before the tap, so the assertion looks at the instance Exit acts on.
        val activity = rule.activity
        rule.onNodeWithText("Exit").tap()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun payNowWithUnpaidBillingStaysLockedAndCheckoutResultsAreMapped() {
        signInToPaywall()
        rule.onNodeWithText("Pay Now").tap()
        waitForText(noOrder)
        val activity = rule.activity
        // No order id, so no callbacks are stored: Razorpay's results change nothing.
        activity.onPaymentSuccess("pay_1")
        // A null response, like the success call above, must leave the screen unchanged.
        activity.onPaymentError(0, null)
        rule.waitForIdle()
        rule.onNodeWithText(noOrder).assertExists()
        rule.onNodeWithText("Pay Now").assertExists()

        // The codes' messages, as the callback a pay attempt stores would receive them.
        val seen = mutableListOf<String>()
        val record: (String) -> Unit = { seen.add(it) }
        // The private callback field is set by reflection to a recorder, so the mapping of codes
        // to messages can be checked. Code 0 should give the cancel message and code 2 the failure
        // message.
        MainActivity::class.java.getDeclaredField("onPaymentError").apply { isAccessible = true }.set(activity, record)
        activity.onPaymentError(0, "cancelled")
        activity.onPaymentError(2, "{}")
        rule.waitForIdle()
        assertEquals(listOf("Payment cancelled by user.", "Payment failed. Please try again."), seen)
    }

    @Test
    fun licenceCheckBlocksWhenSignedOutOrRefused() {
        val manager = LicenseManager(ApplicationProvider.getApplicationContext())
        assertEquals(LicenseStatus("BLOCKED", "User not logged in.", 0), runBlocking { manager.checkLicense() })

        FirebaseAuth.getInstance().signInWithEmailAndPassword("doc@clinic.in", "secret")
        val status = runBlocking { manager.checkLicense() }
        assertEquals("BLOCKED", status.status)
        assertEquals(0, status.daysLeft)
        // The full message is passed as the failure text, so a mismatch shows what came back.
        assertTrue(status.message, status.message.startsWith(refused))
    }
}
