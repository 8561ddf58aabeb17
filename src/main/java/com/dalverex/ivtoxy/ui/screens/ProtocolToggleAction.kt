/*
 * Wraps a protocol name and a callback as a no-argument action that passes the name back.
 */
package com.dalverex.ivtoxy.ui.screens

private class ProtocolToggleAction(
    private val onToggle: (String) -> Unit,
    private val protocol: String,
) : () -> Unit {
    override fun invoke() = toggle()

    private fun toggle() {
        onToggle(protocol)
    }
}
