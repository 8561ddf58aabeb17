/*
 * J15: a session recorded from today's appointment (protocol, photo, vitals, BMI, notes) is
 * stored and completes the appointment; the form's range checks save nothing, and Update Vitals
 * Only stores the readings without completing the appointment.
 */
package com.dalverex.ivtoxy

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.dalverex.ivtoxy.data.Appointment
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.data.TherapySessionLog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SessionTest : ShellTestBase() {

    /**
     * Recomputed on each read as yyyy-MM-dd in the US locale; the appointment is saved under this
     * date, and the log's date is compared with it.
     */
    private val today: String get() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
    private var patientId = 0L

    /** Seeds a patient with an appointment today and opens its session from today's list. */
    private fun openSession() {
        // The patient's id is kept for logs(), and the appointment dated today makes the patient
        // appear in Today's Appointments.
        patientId = runBlocking { dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = "Asha Rao")) }
        runBlocking { dao.saveAppointment(Appointment(patientId = patientId, patientName = "Asha Rao", date = today, time = "11:00 AM", doctor = "Mehta")) }
        startAtHome()
        rule.onNodeWithText("Today's Appointments").tap()
        waitForText("Asha Rao")
        rule.onNodeWithText("Asha Rao").tap()
        waitForText("Therapy Session")
    }

    private fun set(label: String, value: String) {
        rule.onNode(hasSetTextAction() and hasText(label)).performScrollTo().performTextReplacement(value)
    }

    private fun logs(): List<TherapySessionLog> = runBlocking { dao.getHistoryForPatient(patientId).first() }
    /**
     * single() requires exactly one appointment today, the one seeded in openSession.
     */
    private fun appointmentStatus() = runBlocking { dao.getAppointmentsForDate(today).first().single().status }

    @Test
    fun savedSessionStoresValuesAndCompletesAppointment() {
        openSession()
        rule.onNodeWithText("Select Protocols").tap()
        waitForText("Gait Training")
        rule.onNodeWithText("Gait Training").tap()
        rule.onNodeWithText("Done").tap()
        // The remove button for the chosen protocol shows that it was added to the selection.
        rule.onNodeWithContentDescription("Remove Gait Training").assertExists()

        // Take Photo: the camera app writes a JPEG to the provider URI handed to it; the form shows it.
        shadowOf(rule.activity.application).grantPermissions(Manifest.permission.CAMERA)
        // CAMERA is granted just before this, so the tap is expected to start the capture intent
        // for a result.
        rule.onNodeWithText("Take Photo").tap()
        val camera = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The URI the app passes as EXTRA_OUTPUT is where the photo must land; the double bang
        // fails the test if the extra is missing.
        val output = camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The test plays the camera app and writes an 8x8 JPEG into that URI itself.
        rule.activity.contentResolver.openOutputStream(output)!!.use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // receiveResult delivers RESULT_OK for the started intent on the UI thread, as the
        // camera's return would.
        rule.runOnUiThread { shadowOf(rule.activity).receiveResult(camera.intent, Activity.RESULT_OK, null) }
        // Polls for up to 10 seconds until the form shows the captured photo.
        rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Session Photo").fetchSemanticsNodes().isNotEmpty() }

        rule.typeInto("Pain (0-10)", "6")
        rule.typeInto("Mobility (0-10)", "4")
        rule.typeInto("ROM (0-10)", "5")
        rule.typeInto("SpO2 %", "97")
        rule.typeInto("Systolic", "130")
        rule.typeInto("Diastolic", "85")
        rule.typeInto("Height (cm)", "170")
        rule.typeInto("Weight (kg)", "72")
        // BMI follows the two fields: 72 / 1.70² = 24.91, shown as 24.9.
        waitForText("BMI: 24.9 (Normal)")
        // The duration filter keeps only the digits.
        rule.typeInto("Session Duration (mins)", "3a0")
        // Stored in remarks behind the prefix "Short History: ", as the assertion below shows.
        rule.typeInto("Short History", "fell on stairs")
        rule.onNodeWithText("Save Session").tap()

        waitForText("Today's Appointments")
        // Idling the main looper runs the pending work, so the save's toast has been shown before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Session Saved!", ShadowToast.getTextOfLatestToast())
        val log = logs().single()
        // The duration of 30 comes from typing 3a0.
        assertEquals(listOf<Any>(today, "Gait Training", 6, 4, 5, 97, 130, 85, 170f, 72f, 30, "Short History: fell on stairs"),
            listOf(log.date, log.treatmentProtocol, log.painLevel, log.mobilityLevel, log.romScore, log.spo2,
                log.systolicBp, log.diastolicBp, log.heightCm, log.weightKg, log.durationMinutes, log.remarks))
        // The stored path is the file in the app's files directory that is named after the last
        // segment of the camera's output URI.
        assertEquals(File(rule.activity.filesDir, output.lastPathSegment!!).absolutePath, log.imagePath)
        // A full session marks today's appointment Completed.
        assertEquals("Completed", appointmentStatus())
    }

    @Test
    fun outOfRangeValuesSaveNothingAndUpdateVitalsOnlyKeepsAppointment() {
        openSession()
        // Each step below fixes the previous fault and adds the next one, so every message must
        // come from the first check that fails, in the form's order of checks.
        fun refused(message: String) {
            rule.onNodeWithText("Save Session").tap()
            rule.onNodeWithText(message).assertExists()
        }
        set("Pain (0-10)", "11"); refused("Pain must be 0-10")
        // A blank required field is refused like an out-of-range one.
        set("Pain (0-10)", "5"); refused("Mobility must be 0-10")
        set("Mobility (0-10)", "3"); set("ROM (0-10)", "11"); refused("ROM must be 0-10")
        set("ROM (0-10)", "4"); set("SpO2 %", "49"); refused("SpO2 must be 50-100")
        set("SpO2 %", "98"); set("Systolic", "301"); refused("Systolic BP must be 50-300")
        set("Systolic", "120"); set("Diastolic", "29"); refused("Diastolic BP must be 30-200")
        set("Diastolic", "120"); refused("Systolic must be higher than Diastolic")
        set("Diastolic", "80"); set("Height (cm)", "170"); refused("Fill both Height and Weight (or leave both empty)")
        set("Height (cm)", "29"); set("Weight (kg)", "70"); refused("Height must be 30-250 cm")
        set("Height (cm)", "170"); set("Weight (kg)", "301"); refused("Weight must be 1-300 kg")
        // After all the refusals, nothing is stored and the appointment is untouched.
        assertTrue(logs().isEmpty())
        assertEquals("Scheduled", appointmentStatus())

        // Update Vitals Only runs the same checks, then stores a follow-up log and leaves the
        // appointment scheduled.
        set("Weight (kg)", "70")
        rule.onNodeWithText("Update Vitals Only").tap()
        waitForText("Today's Appointments")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Vitals Updated!", ShadowToast.getTextOfLatestToast())
        val log = logs().single()
        // The log is stored under the protocol name Follow-up Vitals, with the readings left in
        // the form by the steps above.
        assertEquals(listOf<Any>(today, "Follow-up Vitals", 5, 3, 4, 98, 120, 80, 170f, 70f),
            listOf(log.date, log.treatmentProtocol, log.painLevel, log.mobilityLevel, log.romScore, log.spo2,
                log.systolicBp, log.diastolicBp, log.heightCm, log.weightKg))
        // Unlike Save Session, this path leaves today's appointment Scheduled.
        assertEquals("Scheduled", appointmentStatus())
    }
}
