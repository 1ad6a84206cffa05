/*
 * Builds a File for a new picture in app-specific storage.
 */
package com.common.lib.core.helper

import android.content.Context
import android.os.Environment
import java.io.File

object FileHelper {

    /**
     * A file for a new picture in the app's own pictures folder (internal files when there is no
     * external storage). Only the folder is created, not the file.
     */
    fun createFile(context: Context, name: String): File {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files folder is used. The name is not checked, so "a.jpg" may point at a file
        // that already exists.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        return File(dir, name)
    }
}
