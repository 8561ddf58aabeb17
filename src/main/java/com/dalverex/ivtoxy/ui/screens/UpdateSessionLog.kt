/*
 * Hands an edited session log unchanged to the DAO's update call.
 */
package com.dalverex.ivtoxy.ui.screens

import com.dalverex.ivtoxy.data.AppDao
import com.dalverex.ivtoxy.data.TherapySessionLog

/**
 * Updates a session log.
 */
internal suspend fun updateSessionLog(dao: AppDao, log: TherapySessionLog) {
    dao.updateSessionLog(log)
}
