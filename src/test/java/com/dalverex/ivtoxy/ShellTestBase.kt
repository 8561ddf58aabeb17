/*
 * Shared set-up of the tests that run the unlocked app: a plain ComponentActivity under
 * Robolectric hosts AppShell, as MainActivity does once the licence is valid. Each test starts on
 * a new, empty database.
 */
package com.dalverex.ivtoxy

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.ui.navigation.AppShell
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
abstract class ShellTestBase {
    val rule = createAndroidComposeRule<ComponentActivity>()

    // The app's manifest declares no plain ComponentActivity; register one before the rule starts it.
    // After the activity is gone, drop AppDatabase's one instance per process, so the next test
    // gets a new database in its own files. It is not closed: a query still running from this test
    // would fail on a closed pool. FileProvider's roots are kept per process too, and each test
    // has its own files directory.
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            val app = ApplicationProvider.getApplicationContext<android.app.Application>()
            shadowOf(app.packageManager).addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
        }

        override fun after() {
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        }
    }).around(rule)

    val dao: AppDao get() = AppDatabase.getInstance(rule.activity).appDao()

    var exited = false

    // Bumping it drops AppShell's state, as a new start of the app would.
    private var generation by mutableIntStateOf(0)

    fun startShell(daysLeft: Int = 30) {
        rule.setContent { key(generation) { AppShell(currentLicenseDaysLeft = daysLeft, onExitApp = { exited = true }) } }
        rule.waitForIdle()
    }

    fun restartShell() {
        generation++
        rule.waitForIdle()
    }

    fun waitForText(text: String, substring: Boolean = false) {
        rule.waitUntil(10_000) { rule.onAllNodesWithText(text, substring = substring).fetchSemanticsNodes().isNotEmpty() }
    }

    fun typePin(pin: String) {
        for (d in pin) rule.onNodeWithText(d.toString()).tap()
        rule.waitForIdle()
    }

    /**
     * Clicks through the node's click action: Robolectric's default screen (320x470 dp) cuts off
     * the lower part of taller screens, where a pointer click would land outside the window.
     */
    fun SemanticsNodeInteraction.tap(): SemanticsNodeInteraction = performSemanticsAction(SemanticsActions.OnClick)

    fun SemanticsNodeInteractionsProvider.typeInto(label: String, text: String) {
        onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextInput(text)
    }

    /** First run through the UI: clinic profile, PIN 1234 set and confirmed, then home. */
    fun startAtHome(clinicName: String = "Care Clinic") {
        startShell()
        waitForText("Clinic Profile")
        rule.typeInto("Clinic Name", clinicName)
        rule.onNodeWithText("Save").tap()
        waitForText("Set your 4-digit PIN")
        typePin("1234")
        typePin("1234")
        waitForText("Patients")
    }
}
