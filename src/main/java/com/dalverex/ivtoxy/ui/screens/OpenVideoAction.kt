/*
 * Opens a session's recorded video in an external player with an ACTION_VIEW intent. It first
 * tries a FileProvider content URI and, if anything in that path throws, retries with a plain file
 * URI.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import com.dalverex.ivtoxy.data.TherapySessionLog
import java.io.File

internal class OpenVideoAction(
    private val log: TherapySessionLog,
    private val context: Context,
) : () -> Unit {
    override fun invoke() { openVideo() }

    private fun openVideo() {
        try {
            val videoFile = File(log.videoPath)
            // getUriForFile throws when this authority or the file's path is not configured for
            // the provider, which sends control to the fallback below.
            val videoUri = FileProvider.getUriForFile(
                context, "${context.packageName}.provider", videoFile
            )
            val intent = Intent(Intent.ACTION_VIEW).apply {
                setDataAndType(videoUri, "video/*")
                // Without this grant the receiving player could not read the content URI.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            // Any failure here is swallowed, so with no usable player the call simply does
            // nothing.
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(Uri.fromFile(File(log.videoPath)), "video/*")
                }
                context.startActivity(intent)
            } catch (ignored: Exception) {}
        }
    }
}
