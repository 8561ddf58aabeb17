/*
 * Names the folder in the app's private storage where invoice text files are kept.
 */
package com.dalverex.ivtoxy.ui.screens

import android.content.Context
import java.io.File

/** The folder may not exist yet; whoever writes into it creates it. */
internal fun invoiceDir(context: Context): File = File(context.filesDir, "invoices")
