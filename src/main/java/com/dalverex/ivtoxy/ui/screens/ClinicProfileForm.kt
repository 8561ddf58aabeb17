/*
 * The clinic profile form, shown on the first run before the PIN is set and again from home to
 * edit the profile. It keeps the typed values locally and hands a ClinicProfile to onSave only
 * when the clinic name is filled.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.ClinicProfile

/**
 * The saved profile keeps initial's id, so the caller decides which row it replaces; onCancel
 * null hides the Cancel button (the first run has nowhere to go back to).
 */
@Composable
fun ClinicProfileForm(
    initial: ClinicProfile,
    onSave: (ClinicProfile) -> Unit,
    onCancel: (() -> Unit)?
) {
    // Each field is seeded from initial only when the form first composes, because remember has no
    // key, so a different initial passed in later does not replace what the user has already
    // typed.
    var clinicName by remember { mutableStateOf(initial.clinicName) }
    var address by remember { mutableStateOf(initial.address) }
    var phone by remember { mutableStateOf(initial.phone) }
    var email by remember { mutableStateOf(initial.email) }
    // An empty string means no message is shown; only a failed Save sets it, and nothing in this
    // form clears it again, so the message stays up while the user corrects the name.
    var validationError by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Clinic Profile", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = Color(0xFF00796B))
        // Every field writes its raw text on each keystroke, spaces included, and trimming waits
        // until Save.
        OutlinedTextField(value = clinicName, onValueChange = { clinicName = it }, label = { Text("Clinic Name") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = address, onValueChange = { address = it }, label = { Text("Address") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = phone, onValueChange = { phone = it }, label = { Text("Phone") }, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email") }, modifier = Modifier.fillMaxWidth())
        // The error line takes up space in the column only while a message is set.
        if (validationError.isNotEmpty()) Text(validationError, color = Color.Red, fontSize = 14.sp)
        // The check uses isBlank on the untrimmed name, so a name of only spaces is refused;
        // address, phone and email may be left empty.
        Button(
            onClick = {
                if (clinicName.isBlank()) {
                    validationError = "Clinic name is required"
                } else {
                    // All four values are trimmed before saving, so "  City Clinic " is stored as
                    // "City Clinic", and copy keeps every field of initial not named here
                    // unchanged.
                    onSave(initial.copy(clinicName = clinicName.trim(), address = address.trim(), phone = phone.trim(), email = email.trim()))
                }
            },
            modifier = Modifier.fillMaxWidth().height(50.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
        ) { Text("Save", fontWeight = FontWeight.Bold) }
        if (onCancel != null) {
            // onCancel is passed as the click handler as it is, so Cancel leaves without calling
            // onSave and the typed values are dropped.
            OutlinedButton(onClick = onCancel, modifier = Modifier.fillMaxWidth()) { Text("Cancel", color = Color(0xFF00796B)) }
        }
    }
}
