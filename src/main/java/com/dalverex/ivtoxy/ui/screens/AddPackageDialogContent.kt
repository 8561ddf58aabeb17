/*
 * Renders a form for adding or editing a therapy package, with a name, a session count, a price,
 * and either a flat or a percentage discount. Every field's text and error message lives in a
 * MutableState held by the caller, so each keystroke writes straight back to the caller's state.
 * The caller also computes hasValidPrice, hasDiscount and payableAmount, which decide whether the
 * payable-amount card appears and what it shows. Validation happens only when Save is pressed: it
 * fills the error states, and it builds a TherapyPackage for onSave only when every check passes.
 * Cancel just calls onDismiss.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.TherapyPackage

/**
 * A non-null initialPackage puts the form in edit mode, which changes the title and button labels
 * and carries that package's id into the saved result. When it is null, the saved package gets id
 * 0. The field values are not taken from initialPackage here. They come from the state holders the
 * caller passes in.
 */
@Composable
internal fun AddPackageDialogContent(
    initialPackage: TherapyPackage?,
    hasValidPrice: Boolean,
    hasDiscount: Boolean,
    packageName: MutableState<String>,
    nameError: MutableState<String>,
    sessions: MutableState<String>,
    sessionsError: MutableState<String>,
    priceText: MutableState<String>,
    priceError: MutableState<String>,
    discountType: MutableState<String>,
    flatDiscountText: MutableState<String>,
    discountError: MutableState<String>,
    percentDiscountText: MutableState<String>,
    payableAmount: Double,
    onDismiss: () -> Unit,
    onSave: (TherapyPackage) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The same null check on initialPackage also picks the save button's label, so the title
        // and the button always agree on add or edit mode.
        Text(
            text = if (initialPackage != null) "Edit Package" else "Add New Package",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFF333333)
        )

        Spacer(modifier = Modifier.height(20.dp))

        // Any text is accepted here. Each edit clears the name error, so an error set by Save goes
        // away as soon as the user types. Surrounding whitespace is only trimmed at save time.
        OutlinedTextField(
            value = packageName.value,
            onValueChange = { packageName.value = it; nameError.value = "" },
            label = { Text("Package Name", fontSize = 12.sp) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            isError = nameError.value.isNotEmpty(),
            supportingText = { if (nameError.value.isNotEmpty()) Text(nameError.value, fontSize = 11.sp) },
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        // The filter keeps only all-digit input. A keystroke such as "12a" is dropped and the
        // field keeps its old text. An empty string passes the check, so the field can be cleared.
        // Signs and decimals can never be entered.
        OutlinedTextField(
            value = sessions.value,
            onValueChange = { s -> if (s.all { it.isDigit() }) { sessions.value = s; sessionsError.value = "" } },
            label = { Text("Number of Sessions *", fontSize = 12.sp) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            isError = sessionsError.value.isNotEmpty(),
            supportingText = { if (sessionsError.value.isNotEmpty()) Text(sessionsError.value, fontSize = 11.sp) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )

        Spacer(modifier = Modifier.height(12.dp))

        OutlinedTextField(
            value = priceText.value,
            onValueChange = {
                if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$"))) {
                    // The error is cleared only when the edit is accepted, so a rejected keystroke
                    // leaves any existing message in place.
                    priceText.value = it; priceError.value = ""
                }
            },
            label = { Text("Price (\u20b9) *", fontSize = 12.sp) },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            isError = priceError.value.isNotEmpty(),
            supportingText = { if (priceError.value.isNotEmpty()) Text(priceError.value, fontSize = 11.sp) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = Color(0xFF00796B),
                focusedLabelColor = Color(0xFF00796B)
            )
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Discount Type Toggle
        Text(
            "Discount Type",
            color = Color(0xFF666666),
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium
        )
        // The two Boxes below act as a segmented toggle. Clicking one writes "flat" or
        // "percentage" into discountType, and each Box derives its fill, border and text colour
        // from that single value.
        Spacer(modifier = Modifier.height(6.dp))
        // Custom toggle implementation
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(0.dp)
        ) {
            // Flat Button
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(42.dp)
                    .clip(RoundedCornerShape(8.dp, 0.dp, 0.dp, 8.dp))
                    .background(if (discountType.value == "flat") Color(0xFF00796B) else Color.White)
                    .border(
                        1.dp,
                        if (discountType.value == "flat") Color(0xFF00796B) else Color(0xFFBDBDBD),
                        RoundedCornerShape(8.dp, 0.dp, 0.dp, 8.dp)
                    )
                    .clickable { discountType.value = "flat" },
                contentAlignment = Alignment.Center
            ) {
                // White text on the teal fill marks the selected segment. The rounded left corners
                // pair with the right-rounded corners of the percentage segment so the two look
                // like one control.
                Text(
                    "Flat (\u20b9)",
                    color = if (discountType.value == "flat") Color.White else Color(0xFF666666),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }

            // Percentage Button
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(42.dp)
                    .clip(RoundedCornerShape(0.dp, 8.dp, 8.dp, 0.dp))
                    .background(if (discountType.value == "percentage") Color(0xFF00796B) else Color.White)
                    .border(
                        1.dp,
                        if (discountType.value == "percentage") Color(0xFF00796B) else Color(0xFFBDBDBD),
                        RoundedCornerShape(0.dp, 8.dp, 8.dp, 0.dp)
                    )
                    .clickable { discountType.value = "percentage" },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    "Percentage (%)",
                    color = if (discountType.value == "percentage") Color.White else Color(0xFF666666),
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Any discountType other than "flat" shows the percentage field, and Save then validates
        // the percentage text. Switching type does not clear the other field's text, because both
        // stay in the caller's state. Only the field that is shown gets checked and saved.
        if (discountType.value == "flat") {
            OutlinedTextField(
                value = flatDiscountText.value,
                onValueChange = {
                    if (it.isEmpty() || it.matches(Regex("^\\d*\\.?\\d*$"))) {
                        // The flat and percentage fields share discountError, so editing whichever
                        // field is visible clears the one discount message.
                        flatDiscountText.value = it; discountError.value = ""
                    }
                },
                label = { Text("Flat Discount Amount (\u20b9)", fontSize = 12.sp) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = discountError.value.isNotEmpty(),
                supportingText = { if (discountError.value.isNotEmpty()) Text(discountError.value, fontSize = 11.sp) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF00796B),
                    focusedLabelColor = Color(0xFF00796B)
                )
            )
        } else {
            // Only digits are accepted, so the percentage is always a whole, non-negative number.
            // The 0 to 100 range is enforced only by the Save handler.
            OutlinedTextField(
                value = percentDiscountText.value,
                onValueChange = { s ->
                    if (s.all { it.isDigit() }) {
                        percentDiscountText.value = s; discountError.value = ""
                    }
                },
                label = { Text("Discount Percentage (%)", fontSize = 12.sp) },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                isError = discountError.value.isNotEmpty(),
                supportingText = { if (discountError.value.isNotEmpty()) Text(discountError.value, fontSize = 11.sp) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedBorderColor = Color(0xFF00796B),
                    focusedLabelColor = Color(0xFF00796B)
                )
            )
        }

        // Payable amount display
        if (hasValidPrice && hasDiscount) {
            // The card appears only when the caller reports both a valid price and a discount.
            // payableAmount is taken as given and is not recomputed from the fields here.
            Spacer(modifier = Modifier.height(8.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFFE0F2F1))
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text("\uD83D\uDCB0 Final Payable Amount", fontSize = 12.sp, color = Color(0xFF6B7280), fontWeight = FontWeight.Medium)
                    Spacer(modifier = Modifier.weight(1f))
                    // The amount is formatted to two decimals, so 1499.5 shows as "₹1499.50".
                    // String.format without a locale uses the device's default, so the decimal
                    // separator can differ between locales.
                    Text(
                        "\u20b9${String.format("%.2f", payableAmount)}",
                        fontSize = 15.sp,
                        color = Color(0xFF10B981),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(20.dp))

        // Buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // With weights 0.7 and 1.3, Cancel gets 35% and Save gets 65% of the width left after
            // the 12dp gap.
            OutlinedButton(
                onClick = onDismiss,
                modifier = Modifier.weight(0.7f).height(48.dp)
            ) { Text("Cancel", fontSize = 14.sp, fontWeight = FontWeight.Medium) }

            // Each check runs on its own rather than stopping at the first failure, so every
            // invalid field shows its message after a single press. This handler only sets errors
            // and never clears them. Editing a field is what clears its error.
            Button(
                onClick = {
                    var valid = true
                    if (packageName.value.isBlank()) { nameError.value = "Package name required"; valid = false }
                    val price = priceText.value.toDoubleOrNull()
                    if (price == null || price <= 0.0) { priceError.value = "Valid price required"; valid = false }
                    val sess = sessions.value.toIntOrNull()
                    if (sess == null || sess <= 0) { sessionsError.value = "Valid session count required"; valid = false }
                    if (discountType.value == "flat") {
                        // An empty flat discount parses to null and is rejected, so the user must
                        // type 0 for no discount. A flat amount above the price is not checked
                        // here.
                        val d = flatDiscountText.value.toDoubleOrNull()
                        if (d == null || d < 0) { discountError.value = "Invalid discount amount"; valid = false }
                    } else {
                        val p = percentDiscountText.value.toIntOrNull()
                        // The percentage must parse and lie between 0 and 100 inclusive, so "100"
                        // passes and "150" fails. An empty field also fails.
                        if (p == null || p < 0 || p > 100) { discountError.value = "Percentage must be 0\u2013100"; valid = false }
                    }
                    if (valid) {
                        onSave(TherapyPackage(
                            id = initialPackage?.id ?: 0,
                            packageName = packageName.value.trim(),
                            totalSessions = sessions.value.toInt(),
                            basePrice = priceText.value.toDouble(),
                            discountAmount = if (discountType.value == "flat") flatDiscountText.value.toDouble() else 0.0,
                            discountPercent = if (discountType.value == "percentage") percentDiscountText.value.toInt() else 0
                        ))
                    }
                },
                modifier = Modifier.weight(1.3f).height(48.dp),
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF00796B))
            ) {
                // Follows the title's add or edit mode, based on whether initialPackage is null.
                Text(if (initialPackage != null) "Update Package" else "Save Package", fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}
