/*
 * Builds a UPI pay deep link for a fixed payee, amount and currency inside an app chooser, and
 * maps the response text a payment app returns onto SUCCESS, FAILURE or SUBMITTED; the two methods
 * share no state.
 */
package com.dalverex.ivtoxy.auth

import android.content.Intent
import android.net.Uri
import android.util.Log

object UpiPaymentManager {
    private const val UPI_ID = "0000000000@okbizaxis"
    private const val PAYEE_NAME = "EXAMPLE MERCHANT"
    private const val AMOUNT = "14990.00"
    private const val CURRENCY = "INR"

    fun getUpiPaymentIntent(): Intent {
        // The query keys pa, pn, am, cu and tn are the standard UPI fields for payee address,
        // payee name, amount, currency and note.
        val uri = Uri.Builder()
            .scheme("upi")
            .authority("pay")
            .appendQueryParameter("pa", UPI_ID)
            .appendQueryParameter("pn", PAYEE_NAME)
            .appendQueryParameter("am", AMOUNT)
            .appendQueryParameter("cu", CURRENCY)
            .appendQueryParameter("tn", "PhyzioFlow Lifetime License")
            .build()

        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = uri

        return Intent.createChooser(intent, "Pay with...")
    }

    fun parseUpiResponse(data: Intent?): String {
        val response = data?.getStringExtra("response") ?: ""
        Log.d("UPI_PAYMENT", "Raw response: $response")
        // Matching is case-insensitive and by substring, so "txnId=1&Status=SUCCESS" yields
        // SUCCESS, while a null intent gives an empty response and so FAILURE.
        return when {
            response.lowercase().contains("status=success") -> "SUCCESS"
            response.lowercase().contains("status=failure") -> "FAILURE"
            response.lowercase().contains("status=submitted") -> "SUBMITTED"
            else -> "FAILURE" // No recognised status means cancelled or failed
        }
    }
}
