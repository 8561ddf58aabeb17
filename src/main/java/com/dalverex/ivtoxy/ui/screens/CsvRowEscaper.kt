/*
 * Wraps csvEscape as a function object, whose type fits joinToString's transform parameter.
 */
package com.dalverex.ivtoxy.ui.screens

// Escapes a single CSV field value
internal object CsvRowEscaper : Function1<Any?, CharSequence> {
    override fun invoke(value: Any?): CharSequence = csvEscape(value)
}
