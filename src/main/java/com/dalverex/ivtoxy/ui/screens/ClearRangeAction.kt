/*
 * Returns a handler that empties the selected range by setting both states to null.
 */
package com.dalverex.ivtoxy.ui.screens

fun clearRangeAction(
    rangeStart: androidx.compose.runtime.MutableState<String?>,
    rangeEnd: androidx.compose.runtime.MutableState<String?>
): () -> Unit = { rangeStart.value = null; rangeEnd.value = null }
