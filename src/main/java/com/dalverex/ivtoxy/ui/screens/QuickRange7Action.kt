/*
 * Returns a handler that calls quickRange on both range states with 7.
 */
package com.dalverex.ivtoxy.ui.screens

fun quickRange7Action(
    rangeStart: androidx.compose.runtime.MutableState<String?>,
    rangeEnd: androidx.compose.runtime.MutableState<String?>
): () -> Unit = { quickRange(rangeStart, rangeEnd, 7) }
