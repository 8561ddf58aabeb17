/*
 * Shows one patient's attendance as a month calendar, Sunday first, with present days in green and
 * absent days in red, and the patient's present and absent totals above it. The arrows step the
 * month through previousMonthAction and nextMonthAction. Tapping a day opens a dialog that marks it
 * present or absent or clears it (markPresent, markAbsent, clearAttendance). The month's marks come
 * from an observed query, and the totals are read again whenever those marks change.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.KeyboardArrowLeft
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.PatientProfile

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.launch

/**
 * The calendar opens on the current month. The totals count every mark the patient has, not only
 * the month shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AttendanceScreen(
    patient: PatientProfile,
    onBack: () -> Unit
) {
    // Used here to reach the database.
    val context = LocalContext.current
    // remember keeps one DAO across recompositions for the month query, the two counts and the
    // three mark actions.
    val dao = remember { AppDatabase.getInstance(context).appDao() }
    // The mark coroutines run in this scope, so they continue after the dialog closes but are
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Month is zero-based, as generateWeeks, dateStr and the month actions expect.
    val calYear = remember { mutableStateOf(Calendar.getInstance().get(Calendar.YEAR)) }
    // Starts on the current month; the month actions change these two states, and the calendar
    // recomposes from them.
    val calMonth = remember { mutableStateOf(Calendar.getInstance().get(Calendar.MONTH)) }
    // Read once per composition, so the query pattern, the label and the grid all use the same
    // year and month.
    val year = calYear.value
    val month = calMonth.value

    // "yyyy-MM-" plus the LIKE wildcard selects every stored date of the month shown.
    val monthPattern = dateStr(year, month, 1).substring(0, 8) + "%"
    // Keyed on patient and month pattern, so stepping the month builds a new query flow for that
    // month, while recompositions within a month reuse the same one.
    val records by remember(patient.id, monthPattern) { dao.getAttendanceForMonth(patient.id, monthPattern) }
        .collectAsState(initial = emptyList())
    // Maps each stored date to its status for the grid lookups; if two records shared a date,
    // associate keeps the later one.
    val statusByDate = records.associate { it.date to it.status }

    // Both totals show 0 until the first count queries return.
    var presentCount by remember { mutableStateOf(0) }
    var absentCount by remember { mutableStateOf(0) }
    // The month's flow emits again after every mark, save or clear, so the totals follow it.
    LaunchedEffect(patient.id, records) {
        // Reruns whenever the patient or the month's records change, and a restart cancels counts
        // still in progress. Stepping to another month also reruns it, although the totals do not
        // depend on the month.
        presentCount = dao.getPresentCount(patient.id)
        absentCount = dao.getAbsentCount(patient.id)
    }

    // The date whose dialog is open, as yyyy-MM-dd; null means no dialog.
    var selectedDate by remember { mutableStateOf<String?>(null) }
    // Handed to each day's DateTapAction together with that day's date, so a tap opens the dialog
    // for that day.
    val onDateTap: (String) -> Unit = { date -> selectedDate = date }

    // The dialog exists only while a date is selected; every button and every dismissal set it
    // back to null.
    selectedDate?.let { date ->
        AlertDialog(
            onDismissRequest = { selectedDate = null },
            title = { Text("Attendance") },
            text = {
                Column {
                    // The stored yyyy-MM-dd string is shown through formatDateDisplay.
                    Text(formatDateDisplay(date), color = Color(0xFF00796B), fontWeight = FontWeight.SemiBold)
                    Spacer(Modifier.height(12.dp))
                    // The write is launched and the dialog closes at once without waiting; when
                    // the month flow then emits the new mark, the day recolours and the totals
                    // rerun.
                    Button(
                        onClick = { scope.launch { markPresent(dao, patient, date) }; selectedDate = null },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2E7D32))
                    ) { Text("Present") }
                    // Same path as Present, with the absent mark written for this date.
                    Button(
                        onClick = { scope.launch { markAbsent(dao, patient, date) }; selectedDate = null },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFC62828))
                    ) { Text("Absent") }
                    // Launched the same way as the other two buttons; the dialog closes before the
                    // write finishes.
                    Button(
                        onClick = { scope.launch { clearAttendance(dao, patient, date) }; selectedDate = null },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Gray)
                    ) { Text("Clear") }
                }
            },
            confirmButton = {},
            dismissButton = {
                TextButton(onClick = { selectedDate = null }) { Text("Cancel") }
            }
        )
    }

    // The AlertDialog above opens in its own window, so declaring it before the Scaffold still
    // shows it on top.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Attendance: ${patient.name}", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).background(Color.White).padding(12.dp)
        ) {
            // Totals
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Each card takes weight(1f), so the two totals share the row evenly whatever the
                // length of their text.
                Card(
                    modifier = Modifier.weight(1f),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFE8F5E9))
                ) {
                    Text(
                        "Present: $presentCount",
                        modifier = Modifier.padding(12.dp),
                        color = Color(0xFF2E7D32), fontWeight = FontWeight.Bold
                    )
                }
                Card(
                    modifier = Modifier.weight(1f),
                    colors = CardDefaults.cardColors(containerColor = Color(0xFFFFEBEE))
                ) {
                    Text(
                        "Absent: $absentCount",
                        modifier = Modifier.padding(12.dp),
                        color = Color(0xFFC62828), fontWeight = FontWeight.Bold
                    )
                }
            }

            Spacer(Modifier.height(12.dp))

            // Month header
            val monthLabel = remember(year, month) {
                // Recomputed only when the year or month changes. Setting the day to 1 together
                // with the year and month keeps today's day number from carrying over; today's 31
                // left on a 30-day month would roll into the next month.
                val cal = Calendar.getInstance()
                cal.set(year, month, 1)
                // The month name follows the device locale, while the weekday labels below are
                // fixed English text.
                SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(cal.time)
            }
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                // The action receives the year state as well as the month state, so one step can
                // change both.
                IconButton(onClick = previousMonthAction(calMonth, calYear)) {
                    Icon(Icons.Default.KeyboardArrowLeft, contentDescription = "Previous Month")
                }
                // weight(1f) gives the label the width left between the two arrows, so it sits
                // centred between them.
                Text(
                    monthLabel,
                    modifier = Modifier.weight(1f),
                    textAlign = TextAlign.Center,
                    fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF00796B)
                )
                IconButton(onClick = nextMonthAction(calMonth, calYear)) {
                    Icon(Icons.Default.KeyboardArrowRight, contentDescription = "Next Month")
                }
            }

            // Weekday names, Sunday first like generateWeeks.
            Row(modifier = Modifier.fillMaxWidth()) {
                // The order must match the columns of generateWeeks, since both are laid out by
                // position alone.
                listOf("Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat").forEach { name ->
                    Text(
                        name,
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                        fontSize = 12.sp, color = Color.Gray
                    )
                }
            }

            // Each week becomes one row of cells; a null cell lies outside the month and stays
            // empty.
            generateWeeks(year, month).forEach { week ->
                Row(modifier = Modifier.fillMaxWidth()) {
                    week.forEach { calDay ->
                        if (calDay == null) {
                            // The spacer takes the same weight and square shape as a day cell, so
                            // the columns stay aligned in partial weeks.
                            Spacer(Modifier.weight(1f).aspectRatio(1f))
                        } else {
                            // This must give the same yyyy-MM-dd form as the stored records, or
                            // the lookup below finds nothing and every day shows as unmarked.
                            val date = dateStr(year, month, calDay.day)
                            // Null for an unmarked day, which then takes the grey background and
                            // dark text.
                            val status = statusByDate[date]
                            // weight(1f) gives seven equal columns, and aspectRatio(1f) makes each
                            // cell square.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                                    .padding(2.dp)
                                    .background(
                                        when (status) {
                                            "PRESENT" -> Color(0xFFC8E6C9)
                                            "ABSENT" -> Color(0xFFFFCDD2)
                                            else -> Color(0xFFF5F5F5)
                                        },
                                        RoundedCornerShape(6.dp)
                                    )
                                    .clickable(onClick = DateTapAction(onDateTap, date)),
                                contentAlignment = Alignment.Center
                            ) {
                                // The text colour follows the same status as the cell's
                                // background.
                                Text(
                                    "${calDay.day}",
                                    fontSize = 14.sp,
                                    color = when (status) {
                                        "PRESENT" -> Color(0xFF2E7D32)
                                        "ABSENT" -> Color(0xFFC62828)
                                        else -> Color(0xFF333333)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
