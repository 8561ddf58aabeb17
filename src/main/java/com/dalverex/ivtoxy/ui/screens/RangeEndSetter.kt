/*
 * Returns a callback that stores each string it receives directly as the range end.
 */
package com.dalverex.ivtoxy.ui.screens

fun rangeEndSetter(rangeEnd: androidx.compose.runtime.MutableState<String?>): (String) -> Unit = { rangeEnd.value = it }
