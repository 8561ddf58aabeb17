/*
 * Returns a callback that stores each string it receives directly as the range start.
 */
package com.dalverex.ivtoxy.ui.screens

fun rangeStartSetter(rangeStart: androidx.compose.runtime.MutableState<String?>): (String) -> Unit = { rangeStart.value = it }
