/*
 * J17: a patient's attendance calendar, opened from the patient's history: a tapped day is marked
 * present, absent or cleared and the totals follow; the month arrows step across the year's end.
 */
package com.dalverex.ivtoxy

import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.dalverex.ivtoxy.data.PatientProfile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Each test calls openAttendance first, because the shared patientId that statuses() queries is
 * set only there.
 */
class AttendanceTest : ShellTestBase() {

    /**
     * Row id that saveProfile returns for the seeded patient; it stays 0 until openAttendance
     * runs.
     */
    private var patientId = 0L

    /**
     * The profile is stored before startAtHome so that the Patients list already shows it when the
     * screen opens.
     */
    private fun openAttendance() {
        patientId = runBlocking { dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = "Asha Rao")) }
        startAtHome()
        rule.onNodeWithText("Patients").tap()
        waitForText("Asha Rao")
        rule.onNodeWithText("Asha Rao").tap()
        waitForText("Attendance")
        rule.onNodeWithText("Attendance").tap()
        // The title carries the patient's name, which shows the calendar opened for this patient.
        waitForText("Attendance: Asha Rao")
    }

    /**
     * The day is found by its exact text, so exactly one node may read just that number. The wait
     * for "Attendance" lets the mark choices show before the action is tapped.
     */
    private fun mark(day: Int, action: String) {
        rule.onNodeWithText("$day").tap()
        waitForText("Attendance")
        rule.onNodeWithText(action).tap()
        rule.waitForIdle()
    }

    /**
     * Reads the flow's first emission and keys each status by its date string; a cleared day has
     * no entry at all.
     */
    private fun statuses(): Map<String, String> = runBlocking {
        dao.getAttendanceForPatient(patientId).first().associate { it.date to it.status }
    }

    /**
     * Uses the default locale, so the label matches the screen's month header on the machine
     * running the test.
     */
    private fun monthLabel(cal: Calendar) = SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.time)

    @Test
    fun marksAreCountedAndClearedAcrossMonths() {
        openAttendance()
        val now = Calendar.getInstance()
        // Locale.US keeps the digits ASCII; appending "10" gives the stored date of the 10th of
        // this month.
        val ym = SimpleDateFormat("yyyy-MM-", Locale.US).format(now.time)
        rule.onNodeWithText("Present: 0").assertExists()

        mark(10, "Present")
        waitForText("Present: 1")
        mark(11, "Absent")
        waitForText("Absent: 1")
        // Marking again replaces the day's mark; Clear removes it.
        mark(10, "Absent")
        // Re-marking day 10 as Absent moves it out of Present: Present 1→0 and Absent 1→2.
        // Clearing day 11 then takes Absent back to 1.
        waitForText("Absent: 2")
        rule.onNodeWithText("Present: 0").assertExists()
        mark(11, "Clear")
        waitForText("Absent: 1")
        assertEquals(mapOf("${ym}10" to "ABSENT"), statuses())

        // The totals count every month; the calendar shows the month stepped to.
        rule.onNodeWithContentDescription("Previous Month").tap()
        // First day of the month before the current one; only its month and year are used below.
        val prev = (now.clone() as Calendar).apply { set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, -1) }
        waitForText(monthLabel(prev))
        mark(5, "Present")
        // Present returns to 1 while Absent stays 1, so the totals count marks in every month and
        // not just the one shown.
        waitForText("Present: 1")
        rule.onNodeWithText("Absent: 1").assertExists()
        assertEquals("PRESENT", statuses()[SimpleDateFormat("yyyy-MM-05", Locale.US).format(prev.time)])
    }

    @Test
    fun monthArrowsWrapAroundTheYear() {
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        openAttendance()
        // MONTH is zero-based, so MONTH + 1 taps end on last year's December. For example, from
        // March (MONTH 2) three taps go Feb, Jan, Dec.
        repeat(now.get(Calendar.MONTH) + 1) { rule.onNodeWithContentDescription("Previous Month").tap() }
        // Only the month and year of this Calendar reach the label; its time of day does not
        // matter.
        val december = Calendar.getInstance().apply { set(year - 1, Calendar.DECEMBER, 1) }
        waitForText(monthLabel(december))
        // One Next tap from December must land on January of the current year.
        rule.onNodeWithContentDescription("Next Month").tap()
        val january = Calendar.getInstance().apply { set(year, Calendar.JANUARY, 1) }
        waitForText(monthLabel(january))
    }
}
