/*
 * Draws one therapy package as a white card: its name, session count, the base price and discount
 * when there is one, and the payable amount (TherapyPackage.finalPrice), with edit and delete
 * buttons that call the given handlers.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dalverex.ivtoxy.data.TherapyPackage

/**
 * The discount line names the percentage, the flat amount, or both, as TherapyPackage applies
 * them; a package with neither shows no discount line.
 */
@Composable
fun PackageItemCard(pkg: TherapyPackage, onEdit: () -> Unit, onDelete: () -> Unit) {
    // listOfNotNull drops the missing parts and joinToString joins the rest. A 10% and ₹200
    // discount gives "10% + ₹200.00", only a percentage gives "10%", and neither gives an empty
    // string. String.format here uses the device's default locale.
    val discountLabel = listOfNotNull(
        if (pkg.discountPercent > 0) "${pkg.discountPercent}%" else null,
        if (pkg.discountAmount > 0) "\u20b9${String.format("%.2f", pkg.discountAmount)}" else null
    ).joinToString(" + ")

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        // The text column has weight 1f, so it takes the width left after the two icon buttons,
        // and long names wrap instead of pushing the buttons off the card.
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(pkg.packageName, fontSize = 16.sp, fontWeight = FontWeight.Bold, color = Color(0xFF333333))
                Spacer(modifier = Modifier.height(4.dp))
                Text("${pkg.totalSessions} sessions", fontSize = 13.sp, color = Color(0xFF666666))
                // The base price is shown only beside a discount. Without one, the payable line is
                // the only price on the card.
                if (discountLabel.isNotEmpty()) {
                    Text(
                        "Price: \u20b9${String.format("%.2f", pkg.basePrice)}  \u2022  Discount: $discountLabel",
                        fontSize = 12.sp,
                        color = Color(0xFF6B7280)
                    )
                }
                // The payable amount is whatever TherapyPackage.finalPrice returns, so the card
                // and the add/edit dialog's preview agree on how discounts apply.
                Text(
                    "Payable: \u20b9${String.format("%.2f", pkg.finalPrice)}",
                    fontSize = 14.sp,
                    color = Color(0xFF10B981),
                    fontWeight = FontWeight.SemiBold
                )
            }
            // The card keeps no state of its own. Edit and delete only call the handlers, which in
            // the packages list are PackageEditClick and PackageDeleteClick.
            IconButton(onClick = onEdit) {
                Icon(Icons.Default.Edit, contentDescription = "Edit Package", tint = Color(0xFF00796B))
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Default.Delete, contentDescription = "Delete Package", tint = Color(0xFFE85C5C))
            }
        }
    }
}
