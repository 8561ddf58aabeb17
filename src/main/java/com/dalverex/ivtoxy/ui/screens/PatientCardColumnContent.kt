/*
 * Draws one patient's card: a 48 dp avatar (latest photo, or the name's first letter), the name
 * and details, edit and reactivate icons, and a full-width Account Info button. The class keeps no
 * state of its own. It reads the photo map shared by the host screen. Every user action either
 * writes the patient or a photo path into a `MutableState` the host owns and observes, or calls
 * `onAccountInfo`. Callers build one instance per patient and then call it like a function from
 * inside a composable.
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalverex.ivtoxy.data.PatientProfile
import java.util.Locale

/**
 * The four `MutableState` holders belong to the caller. This class reads `latestPhotoByPatient`
 * and only ever assigns the other three, so any dialog or screen those values open is driven
 * entirely by the host.
 */
internal class PatientCardColumnContent(
    private val onAccountInfo: (PatientProfile) -> Unit,
    private val patient: PatientProfile,
    private val latestPhotoByPatient: MutableState<Map<Long, String>>,
    private val fullscreenPhotoPath: MutableState<String?>,
    private val patientToEdit: MutableState<PatientProfile?>,
    private val patientToReactivate: MutableState<PatientProfile?>
) {
    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
        ) {
            // `SpaceBetween` combined with the `weight(1f)` column means the text takes all
            // leftover width. That keeps the avatar pinned left and the two icon buttons pinned
            // right, whatever the name length.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The result is null when the map has no entry for this id, which shows the
                // initial. The map is read during
                // composition, so assigning a new map to the state recomposes the card.
                val latestPhotoPath = latestPhotoByPatient.value[patient.id]
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clickable {
                            // The click handler captures the path read in this composition.
                            // Tapping an avatar with no photo does nothing.
                            if (latestPhotoPath != null) {
                                fullscreenPhotoPath.value = latestPhotoPath
                            }
                        },
                ) {
                    if (latestPhotoPath != null) {
                        LocalPhotoThumbnail(
                            latestPhotoPath,
                            Modifier.fillMaxSize(),
                            ContentScale.Crop,
                        )
                    } else {
                        // Without a photo, show the first letter of the patient's name
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .background(Color(0xFF546E7A).copy(alpha = 0.15f)),
                            contentAlignment = Alignment.Center,
                        ) {
                            // On an empty name, `take(1)` yields an empty string and the tinted
                            // box stays blank. `Locale.ROOT` keeps the result independent of the
                            // device language, so "i" becomes "I" even under a Turkish locale.
                            Text(
                                text = patient.name.take(1).uppercase(Locale.ROOT),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold,
                                color = Color(0xFF546E7A),
                            )
                        }
                    }
                }
                Spacer(modifier = Modifier.width(10.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The single line with an ellipsis stops a long name from growing the row and
                    // pushing the action buttons out of place.
                    Text(
                        text = patient.name,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold,
                        color = Color(0xFF333333),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // This line has no `maxLines`, so on a narrow card it may wrap onto several
                    // lines.
                    Text(
                        text = "ID: ${patient.uniqueId} | ${patient.gender} | Age: ${patient.age}",
                        fontSize = 12.sp,
                        color = Color.Gray,
                    )
                    // `isBlank` hides the line for empty or whitespace-only conditions, rather
                    // than leaving an empty 12 sp row.
                    if (!patient.condition.isBlank()) {
                        Text(
                            text = patient.condition,
                            fontSize = 12.sp,
                            color = Color(0xFF546E7A),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Spacer(modifier = Modifier.height(4.dp))
                    // This label is a fixed string, shown on every card this class draws
                    // regardless of the patient's data.
                    Text(
                        text = "Treatment Completed",
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = Color(0xFF9E9E9E),
                    )
                }
                Row(
                    modifier = Modifier,
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    // The click only sets `patientToEdit`. Clearing it back to null is left to
                    // whoever observes it, and setting the same patient again is an equal
                    // assignment.
                    IconButton(
                        onClick = {
                            patientToEdit.value = patient
                        },
                    ) {
                        Icon(Icons.Default.Edit, contentDescription = "Edit")
                    }
                    // Reactivation follows the same pattern: the patient is handed to the host
                    // through `patientToReactivate`, and nothing here changes the patient itself.
                    IconButton(
                        onClick = {
                            patientToReactivate.value = patient
                        },
                    ) {
                        Icon(Icons.Default.Refresh, contentDescription = "Reactivate")
                    }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // Unlike the icon actions, account info goes through the `onAccountInfo` callback with
            // this card's patient, not through a state holder.
            OutlinedButton(
                onClick = {
                    onAccountInfo(patient)
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(
                    contentColor = Color(0xFF00695C),
                ),
            ) {
                Text("Account Info")
            }
        }
    }
}
