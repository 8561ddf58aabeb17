/*
 * Tap callback that ignores the position and does nothing, for slots that require a handler.
 */
package com.dalverex.ivtoxy.ui.screens

import androidx.compose.ui.geometry.Offset

internal object NoopTapHandler : (Offset) -> Unit {
    override fun invoke(tapPosition: Offset) {}
}
