/*
 * Same shape as the first vitals text wrapper: a composable lambda object that renders its stored
 * string when the slot invokes it.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PatientVitalsGreenText(private val content: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Only the color literal differs from the other vitals text classes, so changing the
        // shared padding or font size means editing each class separately.
        Text(
            text = content,
            modifier = Modifier.padding(10.dp),
            color = Color(0xFF1B5E20),
            fontSize = 12.5.sp
        )
    }
}
