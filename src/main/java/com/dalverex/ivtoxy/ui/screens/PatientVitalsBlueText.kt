/*
 * A third composable text wrapper, identical to the other two vitals text classes apart from its
 * color, holding one fixed string per instance.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private class PatientVitalsBlueText(private val content: String) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The content string is shown exactly as passed, with no trimming, unlike the section
        // title class, which trims before display.
        Text(
            text = content,
            modifier = Modifier.padding(10.dp),
            color = Color(0xFF0D47A1),
            fontSize = 12.5.sp
        )
    }
}
