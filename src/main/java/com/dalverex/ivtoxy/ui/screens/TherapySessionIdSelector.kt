/*
 * Singleton function that returns a session log's id, widened to Any.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.TherapySessionLog

object TherapySessionIdSelector : (TherapySessionLog) -> Any {
    override fun invoke(session: TherapySessionLog): Any {
        return session.id
    }
}
