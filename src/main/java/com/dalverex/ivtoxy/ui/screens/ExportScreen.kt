/*
 * Builds the export screen: it reads clinic data from the app database and writes it either as
 * single CSV files or as one ZIP with four CSV sheets plus session photos and videos. Each export
 * button opens a create-document picker, and the chosen location goes to a launcher callback that
 * runs on the IO dispatcher. The callback calls collectExportData to snapshot every table, turns
 * the result into lines with the CSV builders, and writes them through writeCsvToUri or writeZip.
 * The busy and status state disables every button and shows a spinner until the job ends, and a
 * toast reports success or the exception message.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.AttendanceRecord
import com.dalverex.ivtoxy.data.PatientProfile
import com.dalverex.ivtoxy.data.TherapySessionLog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first

/**
 * Prepended to every CSV file and ZIP entry as a UTF-8 byte order mark, so spreadsheet programs
 * read non-ASCII names as UTF-8 rather than a local code page.
 */
private const val CSV_BOM = "\uFEFF"

/**
 * Uses the device's current date with Locale.US digits, so the suggested file names always read
 * like 2-digit month and day with ASCII numerals.
 */
private fun exportDateStamp(): String =
    SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

/**
 * Quotes a field only when it holds a comma, quote, CR or LF, and doubles any inner quotes: a"b,c
 * becomes "a""b,c", while plain text and numbers pass through unchanged and null becomes an empty
 * field.
 */
internal fun csvEscape(v: Any?): String {
    val s = v?.toString() ?: ""
    val needsQuote = s.any { it == ',' || it == '"' || it == '\n' || it == '\r' }
    return if (needsQuote) "\"" + s.replace("\"", "\"\"") + "\"" else s
}

private fun csvRow(vararg cols: Any?): String = cols.joinToString(",") { csvEscape(it) }

/**
 * Turns the session date into text as stored, with null giving an empty field.
 */
private fun sessionDateRaw(raw: Any?): String = raw?.toString() ?: ""

/**
 * Uses binary units with one fixed precision per tier: 500 gives "500 B", 2048 gives "2 KB",
 * 1_572_864 gives "1.5 MB".
 */
private fun humanBytes(bytes: Long): String = when {
    bytes >= 1_073_741_824L -> String.format(Locale.US, "%.2f GB", bytes / 1_073_741_824.0)
    bytes >= 1_048_576L -> String.format(Locale.US, "%.1f MB", bytes / 1_048_576.0)
    bytes >= 1_024L -> String.format(Locale.US, "%.0f KB", bytes / 1_024.0)
    else -> "$bytes B"
}

/**
 * Sums the length of every regular file under the directory, at any depth; a null or missing
 * directory, or any exception while walking, reports 0.
 */
private fun dirSize(dir: File?): Long {
    if (dir == null || !dir.exists()) return 0L
    return try {
        dir.walkTopDown().filter { it.isFile }.sumOf { it.length() }
    } catch (_: Exception) {
        0
    }
}

/**
 * Adds up the on-disk length of each name that databaseList returns; any exception reports 0
 * instead of failing the screen.
 */
private fun databasesSize(context: Context): Long {
    return try {
        context.databaseList().sumOf { context.getDatabasePath(it).length() }
    } catch (_: Exception) {
        0
    }
}

/**
 * Takes only the first emission of the flow, which is a one-time snapshot rather than a live
 * subscription.
 */
private suspend fun <T> asList(source: Flow<List<T>>): List<T> = source.first()

private fun <T> asList(source: List<T>): List<T> = source

// Reads every patient with their sessions and attendance, plus the appointment book as CSV lines
internal suspend fun collectExportData(context: Context): ExportBundle {
    // Each list is read with first(), so the bundle is a snapshot taken at export time. Active
    // patients come before completed ones, and that order carries into every sheet.
    val dao = AppDatabase.getInstance(context).appDao()
    val patients = asList(dao.getActivePatients()) + asList(dao.getPatientsByActiveStatus(false))
    // LinkedHashMap keeps insertion order, so attendance.csv, which iterates this map, lists
    // patients in the same order as patients.csv.
    val sessionsByPatient = LinkedHashMap<Long, List<TherapySessionLog>>()
    val attendanceByPatient = LinkedHashMap<Long, List<AttendanceRecord>>()
    for (p in patients) {
        // Runs two queries per patient, so the time this takes grows with the patient count.
        sessionsByPatient[p.id] = dao.getHistoryForPatient(p.id).first()
        attendanceByPatient[p.id] = dao.getAttendanceForPatient(p.id).first()
    }
    val allSessions = sessionsByPatient.values.flatten()
    val appointments = dao.getAllAppointmentsWithPhone().first()
    // The header row is always the first element, which is why the backup toast reports size -
    // 1 as the appointment count.
    val appointmentCsvLines = buildList {
        add(csvRow("Date", "Time", "Patient", "Phone", "Doctor", "Status"))
        for (apt in appointments) {
            add(csvRow(apt.date, apt.time, apt.patientName, apt.patientPhone, apt.doctor, apt.status))
        }
    }
    return ExportBundle(patients, sessionsByPatient, attendanceByPatient, allSessions, appointmentCsvLines)
}

// Writes the entries in a fixed order (patients, sessions, appointments and attendance CSVs,
// then media) and sets bundle.mediaFileCount, so the caller must read that count only after
// this returns.
internal fun writeZip(context: Context, uri: Uri, bundle: ExportBundle) {
    // A null stream from the content resolver becomes an exception, which the launcher's catch
    // turns into a failure toast.
    val os = context.contentResolver.openOutputStream(uri)
        ?: throw IllegalStateException("Cannot open selected location")
    // The nested use blocks close the ZIP first, which writes its central directory, and then
    // the raw stream; any exception still closes both.
    os.use { raw ->
        ZipOutputStream(raw.buffered()).use { zip ->
            fun putCsv(name: String, lines: List<String>) {
                zip.putNextEntry(ZipEntry(name))
                // Every entry gets its own byte order mark and CRLF line endings, including a
                // trailing CRLF after the last row, the same bytes writeCsvToUri produces for
                // single files.
                zip.write((CSV_BOM + lines.joinToString("\r\n") + "\r\n").toByteArray(Charsets.UTF_8))
                zip.closeEntry()
            }
            putCsv(
                "patients.csv",
                buildPatientsCsv(bundle.patients, bundle.sessionsByPatient, bundle.attendanceByPatient)
            )
            putCsv("sessions.csv", buildSessionsCsv(bundle.patients, bundle.allSessions))
            putCsv("appointments.csv", bundle.appointmentCsvLines)
            putCsv("attendance.csv", buildAttendanceCsv(bundle.patients, bundle.attendanceByPatient))

            // Attached media (photos/videos), de-duplicated by resolved file path
            val seen = HashSet<String>()
            // Counts only the files actually written, so a path that is blank, missing, not a
            // regular file or a duplicate is not counted.
            var mediaCount = 0
            val pMap = bundle.patients.associateBy { it.id }
            for (s in bundle.allSessions) {
                // A session whose patient is not in the bundle gets the owner prefix
                // "patient".
                val owner = pMap[s.patientId]?.uniqueId ?: "patient"
                for (path in listOf(s.imagePath, s.videoPath)) {
                    if (path.isBlank()) continue
                    val f = File(path)
                    if (!f.exists() || !f.isFile) continue
                    // The canonical path resolves symlinks and relative parts, so two sessions
                    // pointing at the same file store it once; if resolving fails, the
                    // absolute path is the key.
                    val key = try { f.canonicalPath } catch (_: Exception) { f.absolutePath }
                    // HashSet.add returns false for a key it already holds, which skips the
                    // repeat.
                    if (!seen.add(key)) continue
                    // Every character other than letters, digits, dot, underscore and hyphen
                    // becomes an underscore, so "A/12 B" becomes "A_12_B" and cannot add
                    // folders inside the archive.
                    val safeOwner = owner.replace(Regex("[^A-Za-z0-9._-]"), "_")
                    zip.putNextEntry(ZipEntry("media/${safeOwner}_${f.name}"))
                    // Streams the file in 64 KiB chunks straight into the open entry, so large
                    // videos are never held in memory whole.
                    f.inputStream().use { it.copyTo(zip, 64 * 1024) }
                    zip.closeEntry()
                    mediaCount++
                }
            }
            bundle.mediaFileCount = mediaCount
        }
    }
}

// ---------------- Screen ----------------
@Composable
fun ExportDataScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    var status by remember { mutableStateOf("") }
    var dbBytes by remember { mutableStateOf(0L) }
    var mediaBytes by remember { mutableStateOf(0L) }

    // Keyed on Unit, so the sizes are measured once when the screen enters composition; until then
    // the summary shows "0 B" for both.
    LaunchedEffect(Unit) {
        dbBytes = databasesSize(context)
        mediaBytes = dirSize(context.filesDir)
    }

    // Toasts must be shown on the main thread, while the export callbacks run on Dispatchers.IO.
    // The returned Job is never awaited, so the toast can appear after the finally block has reset
    // busy.
    fun toastMain(msg: String): Job = scope.launch {
        withContext(Dispatchers.Main) { Toast.makeText(context, msg, Toast.LENGTH_LONG).show() }
    }

    // --- CSV ---
    val patientsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("text/csv")
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        // The uri is null when the user cancels the picker, and nothing runs in that case.
        scope.launch(Dispatchers.IO) {
            busy = true
            status = "Preparing patients file.."
            try {
                // collectExportData reads every table, but only the patient lines are built from
                // it here.
                val data = collectExportData(context)
                val lines = buildPatientsCsv(data.patients, data.sessionsByPatient, data.attendanceByPatient)
                writeCsvToUri(context, uri, lines)
                toastMain("Patients exported successfully.")
            } catch (e: Exception) {
                toastMain("Export failed: ${e.message}")
            } finally {
                busy = false
                status = ""
            }
        }
    }

    val sessionsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("text/csv")
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch(Dispatchers.IO) {
            busy = true
            status = "Preparing sessions file.."
            try {
                // Sessions come from allSessions, grouped by patient in the bundle's patient
                // order.
                val data = collectExportData(context)
                val lines = buildSessionsCsv(data.patients, data.allSessions)
                writeCsvToUri(context, uri, lines)
                toastMain("Sessions exported successfully.")
            } catch (e: Exception) {
                toastMain("Export failed: ${e.message}")
            } finally {
                busy = false
                status = ""
            }
        }
    }

    val appointmentsLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("text/csv")
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch(Dispatchers.IO) {
            busy = true
            status = "Preparing appointments file.."
            try {
                val data = collectExportData(context)
                // The appointment lines are already built in collectExportData, so they are
                // written as they are.
                writeCsvToUri(context, uri, data.appointmentCsvLines)
                toastMain("Appointments exported successfully.")
            } catch (e: Exception) {
                toastMain("Export failed: ${e.message}")
            } finally {
                busy = false
                status = ""
            }
        }
    }

    // --- ZIP ---
    val zipLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.CreateDocument("application/zip")
    ) { uri: Uri? ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch(Dispatchers.IO) {
            busy = true
            status = "Creating backup.."
            try {
                val data = collectExportData(context)
                // writeZip must finish before the toast text is built, because it fills
                // mediaFileCount and the header row is subtracted from the appointment count.
                writeZip(context, uri, data)
                toastMain(
                    "Backup created: ${data.patients.size} patients, ${data.allSessions.size} sessions, " +
                            "${data.appointmentCsvLines.size - 1} appointments, ${data.mediaFileCount} media files."
                )
            } catch (e: Exception) {
                toastMain("Backup failed: ${e.message}")
            } finally {
                busy = false
                status = ""
            }
        }
    }

    // Computed on each recomposition, so the suggested names follow the current date.
    val stamp = exportDateStamp()

    // ---------------- UI ----------------
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ---- Top Bar with Back Button ----
        Row(verticalAlignment = Alignment.CenterVertically) {
            ElevatedButton(
                onClick = onBack,
                colors = ButtonDefaults.elevatedButtonColors(containerColor = Color(0xFFF5F5F5))
            ) { Icon(Icons.Default.ArrowBack, contentDescription = "Back") }
        }

        Spacer(Modifier.height(16.dp))
        Text("Export Data", color = Color(0xFF142840), fontSize = 24.sp, fontWeight = FontWeight.Bold)
        Text(
            "Create an Excel-readable copy of clinic data, or a complete ZIP backup including photos and videos.",
            color = Color(0xFF5A7A96), fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp)
        )

        Spacer(Modifier.height(14.dp))

        // ---- Storage summary ----
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xFFE4ECF5))
                .padding(14.dp)
        ) {
            Text("Storage used by PhyzioFlow", fontWeight = FontWeight.Bold, color = Color(0xFF142840), fontSize = 14.sp)
            Spacer(Modifier.height(4.dp))
            Text(
                "Database: ${humanBytes(dbBytes)}   •   Photos and videos: ${humanBytes(mediaBytes)}",
                color = Color(0xFF5A7A96), fontSize = 13.sp
            )
            Text(
                "Tip: session photos and videos are the largest part. Use Full Backup to copy them to a computer, then free space on this phone.",
                color = Color(0xFF5A7A96), fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp)
            )
        }

        Spacer(Modifier.height(10.dp))
        Text(
            "You will choose where to save each file — Downloads or Google Drive. To open it on a computer, save to Drive and download it there, or connect the phone by USB cable.",
            color = Color.Gray, fontSize = 12.sp
        )

        Spacer(Modifier.height(16.dp))

        // The name passed to launch only pre-fills the save dialog; the user may rename the file
        // or change the folder.
        ExportActionCard(
            title = "Export Patients (CSV)",
            subtitle = "One row per patient: details, totals, first and last visit",
            fileName = "PhyzioFlow_Patients_$stamp.csv",
            enabled = !busy,
            onClick = { patientsLauncher.launch("PhyzioFlow_Patients_$stamp.csv") }
        )

        Spacer(Modifier.height(10.dp))

        ExportActionCard(
            title = "Export Sessions (CSV)",
            subtitle = "Vitals, BMI, protocols and remarks for every session",
            fileName = "PhyzioFlow_Sessions_$stamp.csv",
            enabled = !busy,
            onClick = { sessionsLauncher.launch("PhyzioFlow_Sessions_$stamp.csv") }
        )

        Spacer(Modifier.height(10.dp))

        ExportActionCard(
            title = "Export Appointments (CSV)",
            subtitle = "The complete appointment book with doctors and status",
            fileName = "PhyzioFlow_Appointments_$stamp.csv",
            enabled = !busy,
            onClick = { appointmentsLauncher.launch("PhyzioFlow_Appointments_$stamp.csv") }
        )

        Spacer(Modifier.height(10.dp))

        // highlight changes both the card background and the button label.
        ExportActionCard(
            title = "Full Backup (ZIP)",
            subtitle = "All four CSV sheets + every session photo and video",
            fileName = "PhyzioFlow_Backup_$stamp.zip",
            enabled = !busy,
            highlight = true,
            onClick = { zipLauncher.launch("PhyzioFlow_Backup_$stamp.zip") }
        )

        // The spinner row appears only while a job is running, and status holds that job's step
        // text.
        if (busy) {
            Spacer(Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(modifier = Modifier.width(22.dp).height(22.dp), strokeWidth = 2.dp)
                Spacer(Modifier.width(10.dp))
                Text(status, color = Color(0xFF2D7AB3), fontSize = 13.sp)
            }
        }

        Spacer(Modifier.height(32.dp))
    }
}

@Composable
private fun ExportActionCard(
    title: String,
    subtitle: String,
    fileName: String,
    enabled: Boolean,
    highlight: Boolean = false,
    onClick: () -> Unit
) {
    // The same card layout serves all four exports; only the text, highlight flag and click action
    // differ.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(if (highlight) Color(0xFFE4ECF5) else Color(0xFFF5F5F5))
            .padding(14.dp)
    ) {
        Text(title, fontWeight = FontWeight.Bold, color = Color(0xFF142840), fontSize = 15.sp)
        Text(subtitle, color = Color(0xFF5A7A96), fontSize = 12.sp, modifier = Modifier.padding(top = 2.dp))
        Text(fileName, color = Color(0xFF8AA0B8), fontSize = 11.sp, modifier = Modifier.padding(top = 2.dp))
        Spacer(Modifier.height(10.dp))
        Button(
            onClick = onClick,
            enabled = enabled,
            modifier = Modifier.fillMaxWidth().height(46.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
        ) {
            Text(if (highlight) "Create Full Backup" else "Export", color = Color.White, fontWeight = FontWeight.Bold)
        }
    }
}

// ---------------- CSV builders ----------------
internal fun buildPatientsCsv(
    patients: List<PatientProfile>,
    sessionsByPatient: Map<Long, List<TherapySessionLog>>,
    attendanceByPatient: Map<Long, List<AttendanceRecord>>
): List<String> {
    val out = ArrayList<String>()
    out += csvRow(
        "Unique ID", "Name", "Phone", "Age", "Gender", "Condition",
        "Recommended Days", "Total Sessions", "Total Attendance (Present)",
        "First Session Date", "Last Session Date"
    )
    for (p in patients) {
        // A patient missing from either map gets zero counts and blank first and last dates
        // instead of an error. Sessions are sorted by date so that the first and last elements
        // give the earliest and latest visit.
        val sessions = (sessionsByPatient[p.id] ?: emptyList()).sortedBy { it.date }
        // The match ignores case, so "Present" and "PRESENT" both count, while any other status
        // does not.
        val presents = (attendanceByPatient[p.id] ?: emptyList()).count {
            it.status.equals("present", ignoreCase = true)
        }
        out += csvRow(
            p.uniqueId, p.name, p.phone, p.age, p.gender, p.condition,
            p.recommendedDays, sessions.size, presents,
            sessions.firstOrNull()?.date ?: "",
            sessions.lastOrNull()?.date ?: ""
        )
    }
    return out
}

internal fun buildSessionsCsv(
    patients: List<PatientProfile>,
    sessions: List<TherapySessionLog>
): List<String> {
    val out = ArrayList<String>()
    out += csvRow(
        "Patient Unique ID", "Patient Name", "Session Date",
        "Pain Level (0-10)", "Mobility Level (0-10)", "ROM Score", "SpO2 (%)",
        "Blood Pressure", "Height (cm)", "Weight (kg)", "BMI", "BMI Category",
        "Treatment Protocols", "Duration (min)", "Remarks", "Has Photo", "Has Video"
    )
    // Indexes patients by id once, so each session finds its patient in constant time; a session
    // whose patient is absent gets blank ID and name columns.
    val pMap = patients.associateBy { it.id }
    for (s in sessions) {
        val p = pMap[s.patientId]
        // A null result from calculateBmi leaves both the BMI and BMI category columns empty.
        val bmi = calculateBmi(s.weightKg, s.heightCm)
        // Blood pressure is blank only when both values are 0, so 120 and 80 give "120/80" and 0
        // and 80 give "0/80". BMI is printed to one decimal, so 22.857 gives "22.9".
        out += csvRow(
            p?.uniqueId ?: "",
            p?.name ?: "",
            sessionDateRaw(s.date),
            s.painLevel,
            s.mobilityLevel,
            s.romScore,
            s.spo2,
            if (s.systolicBp > 0 || s.diastolicBp > 0) "${s.systolicBp}/${s.diastolicBp}" else "",
            fmtBodyNum(s.heightCm),
            fmtBodyNum(s.weightKg),
            if (bmi != null) String.format(Locale.US, "%.1f", bmi) else "",
            if (bmi != null) bmiCategory(bmi) else "",
            s.treatmentProtocol,
            s.durationMinutes,
            s.remarks,
            if (s.imagePath.isNotBlank()) "Yes" else "No",
            if (s.videoPath.isNotBlank()) "Yes" else "No"
        )
    }
    return out
}

private fun buildAttendanceCsv(
    patients: List<PatientProfile>,
    attendanceByPatient: Map<Long, List<AttendanceRecord>>
): List<String> {
    val out = ArrayList<String>()
    out += csvRow("Patient Unique ID", "Patient Name", "Date", "Status")
    val pMap = patients.associateBy { it.id }
    // Rows follow the map's own order, and an attendance list whose id has no matching patient
    // still appears, with blank ID and name.
    for ((pid, records) in attendanceByPatient) {
        val p = pMap[pid]
        for (r in records) {
            out += csvRow(p?.uniqueId ?: "", p?.name ?: "", r.date, r.status)
        }
    }
    return out
}

internal fun writeCsvToUri(context: Context, uri: Uri, lines: List<String>) {
    // Builds the whole file as one string before writing, with CRLF after every line including the
    // last.
    val body = lines.joinToString("\r\n") + "\r\n"
    // use returns the Unit from the block, which is never null, so the throw runs only when
    // openOutputStream returns null.
    context.contentResolver.openOutputStream(uri)?.use { os ->
        os.write((CSV_BOM + body).toByteArray(Charsets.UTF_8))
        os.flush()
    } ?: throw IllegalStateException("Cannot open selected location")
}
