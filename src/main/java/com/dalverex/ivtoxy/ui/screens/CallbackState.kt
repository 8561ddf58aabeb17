/*
 * A write-only MutableState that hands every non-null value written to it to a callback. It lets
 * card content written against shared state holders report its clicks to a caller that passes
 * callbacks instead.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.runtime.MutableState

/**
 * Reads always give null, so the holder never keeps a value of its own; writing null does nothing.
 */
internal class CallbackState<T : Any>(private val onSet: (T) -> Unit) : MutableState<T?> {
    override var value: T?
        get() = null
        set(newValue) {
            if (newValue != null) onSet(newValue)
        }

    override fun component1(): T? = value

    override fun component2(): (T?) -> Unit = { value = it }
}
