/*
 * A test ContentProvider that plays the device's media store and serves fixed picture files.
 * install stores the files in a companion list and registers the provider under the "media"
 * authority, which is MediaStore's. The registered instance reads that shared list, so install
 * must run before any query or openFile call.
 */
package com.dalvarix.qrcode.quick

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import org.robolectric.Robolectric
import java.io.File

/**
 * The device's media store, as the host would have it: one row per picture, _id = position + 1.
 */
class DeviceMediaStore : ContentProvider() {
    override fun onCreate() = true
    /**
     * Projection, selection and sort are ignored: every query returns all pictures in install
     * order.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_id", "_data")).apply { pictures.forEachIndexed { i, f -> addRow(arrayOf(i + 1L, f.path)) } }
    /**
     * The URI's trailing id picks pictures[id - 1], so id 2 opens the second file; an id outside
     * 1..size throws.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(pictures[ContentUris.parseId(uri).toInt() - 1], ParcelFileDescriptor.MODE_READ_ONLY)
    override fun getType(uri: Uri) = "image/png"
    override fun insert(uri: Uri, v: ContentValues?) = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        private var pictures = listOf<File>()

        fun install(vararg files: File) {
            pictures = files.toList()
            // Each call replaces the list and registers a new provider instance, so the last
            // install wins.
            Robolectric.setupContentProvider(DeviceMediaStore::class.java, "media")
        }
    }
}
