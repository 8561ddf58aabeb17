/*
 * Orders invoice records by date, earliest first, after casting both arguments to InvoiceRecord;
 * any other element type throws ClassCastException.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.InvoiceRecord

import java.util.Comparator

/** Comparator for invoice records: sort by date ascending. */
class InvoiceDateComparator<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T,
    ): Int =
        compareValues(
            (a as InvoiceRecord).date,
            (b as InvoiceRecord).date,
        )
}
