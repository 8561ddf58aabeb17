/*
 * J4: the UPI payment intent (a chooser around upi://pay with payee, amount and note) and the
 * reading of a UPI app's response.
 */
package com.dalverex.ivtoxy

import android.content.Intent
import com.dalverex.ivtoxy.auth.UpiPaymentManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Robolectric provides working Intent and Uri classes, so the built intent can be taken apart and
 * the parser can be fed real extras.
 */
@RunWith(RobolectricTestRunner::class)
class UpiPaymentManagerTest {

    @Test
    fun chooserWrapsUpiPayIntentWithPayeeAmountAndNote() {
        val chooser = UpiPaymentManager.getUpiPaymentIntent()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The UPI intent is nested inside the chooser's EXTRA_INTENT, not sent on its own.
        val inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_VIEW, inner.action)
        val uri = inner.data!!
        assertEquals("upi", uri.scheme)
        assertEquals("pay", uri.authority)
        // getQueryParameter decodes each value, so these are the plain values that were put into
        // the URI.
        assertEquals("0000000000@okbizaxis", uri.getQueryParameter("pa"))
        assertEquals("EXAMPLE MERCHANT", uri.getQueryParameter("pn"))
        assertEquals("14990.00", uri.getQueryParameter("am"))
        assertEquals("INR", uri.getQueryParameter("cu"))
        assertEquals("PhyzioFlow Lifetime License", uri.getQueryParameter("tn"))
    }

    @Test
    fun responseStatusIsReadIgnoringCaseAndAnythingElseFails() {
        // A null response passes a null Intent, not an Intent missing the extra.
        fun parse(response: String?) =
            UpiPaymentManager.parseUpiResponse(response?.let { Intent().putExtra("response", it) })
        assertEquals("SUCCESS", parse("txnId=T1&responseCode=00&Status=SUCCESS&txnRef=R1"))
        assertEquals("FAILURE", parse("txnId=T1&Status=FAILURE"))
        // Both the key and the value are lowercase here, yet the status comes back in uppercase.
        assertEquals("SUBMITTED", parse("status=submitted"))
        // No status key at all counts as a failure.
        assertEquals("FAILURE", parse("txnId=T1"))
        assertEquals("FAILURE", parse(null))
    }
}
