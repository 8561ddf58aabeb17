/*
 * Builds list rows: the lazy list passes an index, the matching log is taken from items, and it is
 * wrapped in a rounded, lightly raised Material3 card. The card body is handed to
 * PatientVitalsCardContent along with the shared fullscreen-photo state and the context.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.dalverex.ivtoxy.data.TherapySessionLog

// Renders one therapy session log as a white card in the lazy list.
class VitalsItemContent(
    private val items: List<TherapySessionLog>,
    private val fullscreenPhotoPath: MutableState<String?>,
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Content(index: Int) {
        val log = items[index]
        Card(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 1.dp),
        ) {
            // The MutableState is passed on as is, so any write inside the card body is seen by
            // everyone holding the same state.
            with(PatientVitalsCardContent(log, fullscreenPhotoPath, context)) { invoke() }
        }
    }
}
