/*
 * J23: the export screen writes the patients CSV and the ZIP backup to the document the system
 * picker hands back and says so in a toast; a cancelled picker writes nothing.
 */
package com.dalverex.ivtoxy

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.data.TherapySessionLog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.zip.ZipFile

/**
 * Export requests are answered through Robolectric's activity shadow. Output goes to real files in
 * cacheDir so the written content can be read back.
 */
class ExportTest : ShellTestBase() {

    private fun openExport() {
        startAtHome()
        rule.onNodeWithText("Export Data").tap()
        waitForText("Export Patients (CSV)")
    }

    /** Answers the create-document picker the screen launched with [file], or cancels it. */
    private fun answerPicker(file: File?) {
        // Takes the request the screen launched for a result; the action check shows it asked the
        // system to create a new document.
        val started = shadowOf(rule.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, started.intent.action)
        // Results are delivered on the UI thread. A cancel carries no data; OK carries a file Uri,
        // so the app writes to a file the test can open.
        rule.runOnUiThread {
            if (file == null) shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null)
            else shadowOf(rule.activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
    }

    private fun waitForFile(file: File, done: (File) -> Boolean) {
        // Each poll idles the main looper so that work posted back to the main thread runs. The
        // file must both exist and pass done, because it can exist before it is fully written.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            file.exists() && done(file)
        }
    }

    /** The toast that ends the export, once the export's coroutine has posted it. */
    private fun latestToast(): String? {
        // waitUntil throws after ten seconds, so a return from here means a toast was posted.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowToast.getTextOfLatestToast() != null
        }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun patientsCsvHasOneRowPerPatientActiveOrNot() {
        runBlocking {
            dao.saveProfile(PatientProfile(uniqueId = "0001/01/26", name = "Asha Rao", phone = "9876543210"))
            val id = dao.saveProfile(PatientProfile(uniqueId = "0002/01/26", name = "Ravi Kumar", phone = "9876500000"))
            dao.updatePatientActiveStatus(id, false)
        }
        openExport()
        // Several nodes read "Export"; the first one is the patients CSV export.
        rule.onAllNodesWithText("Export")[0].tap()
        val out = File(rule.activity.cacheDir, "patients.csv")
        answerPicker(out)
        waitForFile(out) { it.readText().contains("Ravi Kumar") && it.readText().contains("Asha Rao") }
        // Rows are split on CRLF after trimming. One header plus two patients gives 3, and the
        // inactive patient is still exported exactly once.
        val rows = out.readText().trim().split("\r\n")
        assertEquals(3, rows.size)
        assertEquals(1, rows.count { it.contains("Ravi Kumar") })
        assertEquals("Patients exported successfully.", latestToast())
    }

    @Test
    fun cancelledPickerWritesNothing() {
        openExport()
        rule.onAllNodesWithText("Export")[0].tap()
        answerPicker(null)
        rule.waitForIdle()
        rule.onNodeWithText("Export Patients (CSV)").assertExists()
        shadowOf(Looper.getMainLooper()).idle()
        // With the picker cancelled, no toast is ever posted.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun zipBackupHoldsTheSheetsAndTheSessionPhoto() {
        // The bytes are arbitrary; only the photo's name and presence matter to the backup.
        val photo = File(rule.activity.filesDir, "IMG_1.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        runBlocking {
            val id = dao.saveProfile(PatientProfile(uniqueId = "0001/05/24", name = "Asha Rao"))
            dao.saveSessionLog(TherapySessionLog(patientId = id, date = "2026-12-16", imagePath = photo.absolutePath))
        }
        openExport()
        rule.onNodeWithText("Create Full Backup").tap()
        val out = File(rule.activity.cacheDir, "backup.zip")
        answerPicker(out)
        // ZipFile can fail to open while the archive is still being written, so runCatching turns
        // that into false. The wait ends at five entries.
        waitForFile(out) { runCatching { ZipFile(it).use { z -> z.size() == 5 } }.getOrDefault(false) }
        val names = ZipFile(out).use { z -> z.entries().toList().map { it.name } }
        // Entries come in this order: the four CSVs, then the media entry. The media entry is
        // named from the unique id with "/" replaced by "_", plus the photo's file name:
        // "0001/05/24" and IMG_1.jpg give 0001_05_24_IMG_1.jpg.
        assertEquals(
            listOf("patients.csv", "sessions.csv", "appointments.csv", "attendance.csv", "media/0001_05_24_IMG_1.jpg"),
            names
        )
        assertFalse(names.any { it.startsWith("media/") && it.endsWith(".mp4") })
        // Only the start of the message is fixed; the counts are 1 patient and 1 session as
        // seeded.
        assertTrue(latestToast().orEmpty().startsWith("Backup created: 1 patients, 1 sessions"))
    }
}
