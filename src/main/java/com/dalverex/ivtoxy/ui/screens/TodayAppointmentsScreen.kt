/*
 * Shows today's appointments, read from the database by today's date in the yyyy-MM-dd form that
 * AppointmentFormScreen stores, ordered by time. Tapping an appointment hands it to onStartSession;
 * the top bar leads to all appointments and the floating button books a new one. The screen keeps
 * no state of its own beyond the observed list.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.AppDatabase
import com.dalverex.ivtoxy.data.Appointment

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * onStartSession receives the tapped appointment, onViewAll opens the full list, onAddAppointment
 * opens the booking form and onBack leaves the screen.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodayAppointmentsScreen(
    onStartSession: (Appointment) -> Unit,
    onViewAll: () -> Unit,
    onAddAppointment: () -> Unit,
    onBack: () -> Unit
) {
    // Reading LocalContext here is what lets the remembered block below reach the database without
    // a parameter.
    val context = LocalContext.current
    // remember without keys obtains the DAO once when the screen enters composition and reuses it
    // on every recomposition, so the flow below is always built from the same DAO.
    val dao = remember { AppDatabase.getInstance(context).appDao() }
    // The same pattern and locale the form uses for a new appointment's date, so the exact-match
    // query finds what was booked today.
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()) }
    // Keyed on today, remember keeps one query flow for the screen's lifetime; a fresh flow on
    // each recomposition would make collectAsState restart collection. Until the first emission
    // arrives the list is the empty initial value, so the empty-state message shows briefly even
    // when rows exist. Because today itself is remembered once, a screen left open past midnight
    // keeps querying the date it was opened on.
    val appointments by remember(today) { dao.getAppointmentsForDate(today) }.collectAsState(initial = emptyList())

    // The content lambda's padding keeps the body clear of the top bar; both branches below apply
    // it before their own background and spacing.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Today's Appointments", color = Color.White) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Back", tint = Color.White)
                    }
                },
                actions = {
                    TextButton(onClick = onViewAll) {
                        Text("View All", color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 13.sp)
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color(0xFF00796B))
            )
        },
        floatingActionButton = {
            FloatingActionButton(
                onClick = onAddAppointment,
                shape = RoundedCornerShape(12.dp),
                containerColor = Color(0xFF00796B)
            ) { Icon(Icons.Default.Add, contentDescription = "Book Appointment", tint = Color.White) }
        }
    ) { padding ->
        if (appointments.isEmpty()) {
            // An empty result, including the moment before the first emission, replaces the list
            // with a centred message that has no tap targets, so only the top bar and the floating
            // button stay active.
            Box(Modifier.fillMaxSize().padding(padding).background(Color.White), Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("No appointments today.", color = Color.Gray, fontSize = 14.sp)
                    Spacer(Modifier.height(4.dp))
                    // The date line stays in the empty state too, so the user can see which day
                    // was checked.
                    Text(formatDateDisplay(today), color = Color.Gray.copy(alpha = 0.7f), fontSize = 12.sp)
                }
            }
        } else {
            // Modifier order matters here: scaffold padding first, then the white background, then
            // the 12/8 dp inner padding, so the background reaches the edges of the content area
            // while the cards stay inset.
            LazyColumn(
                modifier = Modifier.fillMaxSize().padding(padding)
                    .background(Color.White)
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // The date header is the first lazy item, so it scrolls away with the cards
                // instead of staying pinned.
                item {
                    Text(
                        formatDateDisplay(today),
                        color = Color(0xFF00796B), fontSize = 14.sp, fontWeight = FontWeight.Bold
                    )
                }
                // Keying by appointment id lets each card keep its identity when rows are added,
                // removed or reordered; ids must be unique within the list, since a repeated key
                // makes the lazy list throw.
                items(appointments, key = { it.id }) { apt ->
                    // The whole card is the tap target; any appointment, whatever its status,
                    // starts a session.
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable { onStartSession(apt) },
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = Color.White),
                        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
                    ) {
                        // SpaceBetween pushes the status badge to the right edge, while the
                        // weighted column takes the remaining width.
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(14.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) lets a long name or doctor wrap inside the column instead
                            // of squeezing the badge.
                            Column(modifier = Modifier.weight(1f)) {
                                // A name that is empty or only whitespace shows as "Unknown".
                                Text(
                                    apt.patientName.takeIf { it.isNotBlank() } ?: "Unknown",
                                    fontWeight = FontWeight.Bold, fontSize = 15.sp, color = Color(0xFF1C1917)
                                )
                                // The time string is shown exactly as stored, such as 03:00 PM
                                // from the form's time picker, with no reformatting.
                                Text("🕐 ${apt.time}", fontSize = 13.sp, color = Color(0xFF555555))
                                // A blank doctor drops the whole line, so the card never shows a
                                // bare "Dr." prefix.
                                if (apt.doctor.isNotBlank()) {
                                    Text("Dr. ${apt.doctor}", fontSize = 12.sp, color = Color.Gray)
                                }
                            }
                            // Same badge colours as the all-appointments card: green only for
                            // "Completed", amber otherwise.
                            Text(
                                apt.status,
                                modifier = Modifier
                                    .background(
                                        if (apt.status == "Completed") Color(0xFFD1FAE5) else Color(0xFFFFF8E1),
                                        RoundedCornerShape(6.dp)
                                    )
                                    .padding(horizontal = 10.dp, vertical = 4.dp),
                                fontSize = 11.sp,
                                fontWeight = FontWeight.Bold,
                                color = if (apt.status == "Completed") Color(0xFF059669) else Color(0xFFF57F17)
                            )
                        }
                    }
                }
            }
        }
    }
}
