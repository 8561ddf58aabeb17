/*
 * Callable action that switches the current screen to home and changes no other state.
 */
package com.dalverex.ivtoxy.ui.navigation

import androidx.compose.runtime.MutableState

internal class GoHomeAction(
    private val currentScreen: MutableState<String>
) :()->Unit {

    override fun invoke() {
        currentScreen.value = "home"
    }

}
