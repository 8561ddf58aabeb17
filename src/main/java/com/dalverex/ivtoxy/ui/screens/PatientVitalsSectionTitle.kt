/*
 * Renders a section heading as a composable lambda object, using the same padding and font size as
 * the vitals text classes but gray.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PatientVitalsSectionTitle(private val section: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = section.trim(),
            modifier = Modifier.padding(10.dp),
            color = Color.Gray,
            fontSize = 12.5.sp
        )
    }
}
