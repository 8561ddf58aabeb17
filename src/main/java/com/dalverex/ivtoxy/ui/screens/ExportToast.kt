/*
 * Lets export code on any dispatcher show feedback, because the toast runs in a new coroutine and
 * the call returns immediately.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Shows a long toast on the main thread
internal fun toastMain(scope: CoroutineScope, context: Context, msg: String) {
    // If the scope is already cancelled, the launched coroutine never runs, so no toast appears.
    scope.launch(Dispatchers.Main) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
