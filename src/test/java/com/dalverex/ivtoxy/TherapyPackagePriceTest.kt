/*
 * J18: the payable amount of a package (TherapyPackage.finalPrice, which the add dialog and the
 * package cards show): the percentage comes off the base price first, then the flat amount, and
 * the result never drops below zero.
 */
package com.dalverex.ivtoxy

import com.dalverex.ivtoxy.data.TherapyPackage
import org.junit.Assert.assertEquals
import org.junit.Test

class TherapyPackagePriceTest {

    private fun payable(base: Double, percent: Int = 0, flat: Double = 0.0) =
        TherapyPackage(packageName = "P", totalSessions = 1, basePrice = base, discountPercent = percent, discountAmount = flat).finalPrice

    @Test
    fun percentThenFlatNeverBelowZero() {
        assertEquals(1000.0, payable(1000.0), 1e-9)
        // 10% of 1000, then 50 off: 850 (flat first would give 855).
        assertEquals(850.0, payable(1000.0, 10, 50.0), 1e-9)
        // 80% of 500 leaves 100; 200 off that is clamped to 0.
        assertEquals(0.0, payable(500.0, 80, 200.0), 0.0)
    }
}
