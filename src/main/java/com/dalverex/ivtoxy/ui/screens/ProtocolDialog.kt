/*
 * Shows a modal dialog for choosing protocols from protocolLibrary without holding any
 * selection state of its own. The caller passes the current set and gets toggle and dismiss
 * callbacks back. Each row's highlight, checkbox and bold text all come from membership in
 * selectedProtocols, so the rows change only when the caller supplies a new set.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// Dialog listing every known protocol; tapping a row toggles its selection.
@Composable
fun ProtocolDialog(
    selectedProtocols: Set<String>,
    onToggle: (String) -> Unit,
    onDismiss: () -> Unit
) {
    // Done, Cancel and an outside tap all call onDismiss, so no button commits or reverts
    // anything; each toggle has already reached the caller through onToggle.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Select Protocols", fontWeight = FontWeight.Bold) },
        text  = {
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Rows follow the library's order, and the vertical scroll keeps a long list
                // reachable inside the dialog; an empty library leaves the body blank.
                protocolLibrary.forEach { proto ->
                    val sel = proto in selectedProtocols
                    // The whole row is clickable, so tapping the label toggles just like tapping
                    // the checkbox.
                    Surface(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 2.dp)
                            .clickable { onToggle(proto) },
                        shape    = RoundedCornerShape(8.dp),
                        color    = if (sel) Color(0xFFE0F2F1) else Color.White
                    ) {
                        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                            // The checkbox calls the same onToggle, so both tap targets produce
                            // one identical toggle request.
                            Checkbox(checked = sel, onCheckedChange = { onToggle(proto) })
                            Spacer(Modifier.width(8.dp))
                            Text(proto, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal)
                        }
                    }
                }
            }
        },
        confirmButton    = { Button(onClick = onDismiss, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))) { Text("Done") } },
        dismissButton    = { OutlinedButton(onClick = onDismiss) { Text("Cancel") } }
    )
}

/**
 * This always throws the given Throwable and never returns, so a caller can write throw rethrow(e)
 * where an expression is required.
 */
private fun rethrow(thrown: Throwable): RuntimeException {
    throw thrown
}
