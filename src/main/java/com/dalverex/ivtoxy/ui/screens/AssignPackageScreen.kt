/*
 * Shows a screen for picking one therapy package from a list, typing a payment amount and
 * confirming. The chosen package and the payment text live in local Compose state. The caller
 * hears nothing until Assign is pressed, which passes the selected package and the parsed amount
 * to onAssign. Back calls onBack directly.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.dalverex.ivtoxy.data.TherapyPackage

import androidx.compose.runtime.Composable

@Composable
fun AssignPackageScreen(
    packages: List<TherapyPackage>,
    onAssign: (TherapyPackage, Double) -> Unit,
    onBack: () -> Unit
) {
    // Starts as null, so Assign does nothing until a package is tapped. The value survives
    // recomposition but resets when the screen leaves composition.
    var selectedPackage by remember { mutableStateOf<TherapyPackage?>(null) }
    // Kept as raw text so partial input such as "12." can be typed, and parsed only on Assign.
    var payment by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp)
    ) {

        Text("Assign Package", style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(16.dp))

        // Both buttons in a row set the same selection, and tapping another row replaces it.
        packages.forEach { pkg ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween
            ) {

                // Selects this package
                Button(onClick = { selectedPackage = pkg }) {
                    Text(pkg.packageName)
                }

                // View TextButton
                TextButton(onClick = { selectedPackage = pkg }) {
                    Text("View")
                }
            }
        }


        Spacer(Modifier.height(16.dp))

        OutlinedTextField(
            value = payment,
            onValueChange = { payment = it },
            label = { Text("Payment ₹") },
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(Modifier.height(16.dp))

        // Text that is empty or not a number, such as "abc", becomes 0.0, while "1500" becomes
        // 1500.0.
        Button(
            onClick = {
                selectedPackage?.let { onAssign(it, payment.toDoubleOrNull() ?: 0.0) }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Assign")
        }

        Spacer(Modifier.height(16.dp))

        // Leaves without passing on the selection or the payment.
        OutlinedButton(onClick = onBack) {
            Text("Back")
        }
    }
}
