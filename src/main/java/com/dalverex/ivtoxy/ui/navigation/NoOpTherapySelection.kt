/*
 * Therapy-selection callback that ignores all four arguments and does nothing.
 */
package com.dalverex.ivtoxy.ui.navigation

import com.dalverex.ivtoxy.data.TherapyPackage

private val NoOpTherapySelection: (String, String, TherapyPackage, Double) -> Unit = { _, _, _, _ -> }
