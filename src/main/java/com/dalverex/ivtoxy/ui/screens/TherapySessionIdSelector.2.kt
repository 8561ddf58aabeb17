/*
 * Returns a therapy session log's id, typed as Any?, for use as a key.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.TherapySessionLog

internal object TherapySessionIdSelector : (TherapySessionLog) -> Any? {
    override fun invoke(it: TherapySessionLog): Any? = it.id
}
