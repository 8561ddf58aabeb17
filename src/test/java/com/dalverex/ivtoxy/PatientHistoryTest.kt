/*
 * J16: a patient's history shows the session cards with the photo and its fullscreen viewer and
 * hands the video to a player; the edit dialog stores a checked edit and refuses an out-of-range
 * one; Record Vitals saves a session in direct mode and returns to the history without touching
 * the appointments.
 */
package com.dalverex.ivtoxy

import android.content.Intent
import android.graphics.Bitmap
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.data.TherapySessionLog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PatientHistoryTest : ShellTestBase() {

    /**
     * A getter, so each read formats the current date as yyyy-MM-dd in the US locale; the
     * direct-mode test compares it with the saved log's date and uses it to query today's
     * appointments.
     */
    private val today: String get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    /**
     * Set by seedPatient from the saved profile's row id; logs() reads the history under this id,
     * so seedPatient has to run first.
     */
    private var patientId = 0L

    private fun seedPatient() {
        patientId = runBlocking { dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = "Asha Rao")) }
    }

    /**
     * Goes home, then to Patients, then to the patient's row, and treats the Record Vitals button
     * as the sign that the history screen is up.
     */
    private fun openHistory() {
        startAtHome()
        rule.onNodeWithText("Patients").tap()
        waitForText("Asha Rao")
        rule.onNodeWithText("Asha Rao").tap()
        waitForText("Record Vitals")
    }

    private fun set(label: String, value: String) {
        // Finds the editable field whose text includes the label, scrolls it into view and
        // replaces its whole content, so the value already in the field is overwritten rather than
        // appended to.
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(value)
    }

    private fun logs(): List<TherapySessionLog> = runBlocking { dao.getHistoryForPatient(patientId).first() }

    @Test
    fun historyShowsCardAndPhotoAndEditIsCheckedThenStored() {
        seedPatient()
        // The photo and video sit in the activity's files directory; the play intent's URI below
        // reaches session.mp4 there through the provider's files path.
        val photo = File(rule.activity.filesDir, "session.png")
        val video = byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112)
        // An 8x8 PNG gives the session's image path a real, decodable image file.
        photo.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // These values are read back on the card: pain 6 as 6/10, SpO2 97 as 97%, 130 over 85 as
        // 130/85, and 72 kg at 170 cm as BMI 72 / 1.70² = 24.91, shown as 24.9 (Normal).
        val seeded = TherapySessionLog(patientId = patientId, date = "2024-03-05", treatmentProtocol = "Gait Training",
            painLevel = 6, mobilityLevel = 4, spo2 = 97, romScore = 5, systolicBp = 130, diastolicBp = 85,
            heightCm = 170f, weightKg = 72f, durationMinutes = 30, imagePath = photo.absolutePath,
            videoPath = File(rule.activity.filesDir, "session.mp4").apply { writeBytes(video) }.absolutePath)
        runBlocking { dao.saveSessionLog(seeded) }
        openHistory()
        waitForText("2024-03-05")
        for (text in listOf("Sessions recorded: 1", "6/10", "97%", "130/85", "BMI: 24.9 (Normal)", "Gait Training", "📷 Photo Attached", "🎬 Video Attached")) {
            rule.onNodeWithText(text).assertExists()
        }

        // The video goes to an outside player, which reads it through the provider's content URI.
        waitForText("Tap to play video")
        rule.onNodeWithContentDescription("Play Video").tap()
        // nextStartedActivity hands back the most recently started intent recorded by the shadow
        // activity; if the tap started nothing it is null and the next line fails.
        val played = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, played.action)
        assertEquals("content://com.dalverex.ivtoxy.provider/files/session.mp4", played.data.toString())
        // Reading the URI through the content resolver checks that the provider serves the very
        // bytes written to session.mp4.
        assertArrayEquals(video, rule.activity.contentResolver.openInputStream(played.data!!)!!.use { it.readBytes() })

        // The thumbnail opens the fullscreen viewer; Close shuts it.
        rule.onNode(hasClickAction() and hasAnySibling(hasText("Tap to view full screen")) and !hasText("✏️") and !hasContentDescription("Play Video")).tap()
        // runCatching turns the failing assertion into false, so waitUntil keeps polling for up to
        // 10 seconds until the fullscreen viewer appears.
        rule.waitUntil(10_000) { runCatching { rule.onNodeWithContentDescription("Full screen photo").assertExists() }.isSuccess }
        rule.onNodeWithContentDescription("Close").tap()
        rule.onNodeWithContentDescription("Full screen photo").assertDoesNotExist()

        rule.onNodeWithText("✏️").tap()
        waitForText("Edit Session - 2024-03-05")
        set("SpO2 %", "101")
        rule.onNodeWithText("Save").tap()
        // The out-of-range value is refused inside the dialog, and the stored row keeps its SpO2
        // of 97.
        rule.onNodeWithText("SpO2 must be 50-100").assertExists()
        assertEquals(97, logs().single().spo2)

        set("SpO2 %", "95")
        set("Pain (0-10)", "3")
        rule.onNodeWithText("Save").tap()
        // Waiting for 3/10 on the card confirms that the history list picked up the edited row.
        waitForText("3/10")
        rule.onNodeWithText("Edit Session - 2024-03-05").assertDoesNotExist()
        val stored = logs().single()
        // Only id, SpO2 and pain may differ from the seeded log; every other field, including both
        // file paths, must come back unchanged.
        assertEquals(seeded.copy(id = stored.id, spo2 = 95, painLevel = 3), stored)
    }

    @Test
    fun directVitalsSaveReturnsToHistoryAndLeavesAppointments() {
        seedPatient()
        // Today's appointment for the same patient; the last assertion checks that saving vitals
        // from the history leaves it Scheduled.
        runBlocking { dao.saveAppointment(Appointment(patientId = patientId, patientName = "Asha Rao", date = today, time = "11:00 AM")) }
        openHistory()
        rule.onNodeWithText("No sessions recorded yet.").assertExists()
        rule.onNodeWithText("Record Vitals").tap()
        // Opened from the history, the form offers Save Vitals without the Update Vitals Only
        // button that the appointment flow shows.
        waitForText("Save Vitals")
        rule.onNodeWithText("Update Vitals Only").assertDoesNotExist()
        rule.typeInto("Pain (0-10)", "2")
        rule.typeInto("Mobility (0-10)", "7")
        rule.typeInto("ROM (0-10)", "8")
        rule.typeInto("SpO2 %", "99")
        rule.typeInto("Systolic", "118")
        rule.typeInto("Diastolic", "76")
        rule.onNodeWithText("Save Vitals").tap()

        // The count reaching 1 shows that the save returned to the history and that the list
        // re-read the logs.
        waitForText("Sessions recorded: 1")
        rule.onNodeWithText("Attendance").assertExists()
        val log = logs().single()
        // listOf<Any> puts the date and the integer readings into one comparison, so a mismatch
        // shows every field at once.
        assertEquals(listOf<Any>(today, 2, 7, 8, 99, 118, 76), listOf(log.date, log.painLevel, log.mobilityLevel, log.romScore, log.spo2, log.systolicBp, log.diastolicBp))
        assertEquals("Scheduled", runBlocking { dao.getAppointmentsForDate(today).first().single().status })
    }
}
