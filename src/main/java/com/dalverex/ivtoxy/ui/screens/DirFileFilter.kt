/*
 * Predicate that accepts a File only when it exists as a regular file, not as a directory.
 */
package com.dalverex.ivtoxy.ui.screens

import java.io.File

internal object DirFileFilter : Function1<File, Boolean> {
    override fun invoke(file: File) = file.isFile
}
