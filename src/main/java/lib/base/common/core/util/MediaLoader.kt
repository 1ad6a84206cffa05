/*
 * Lists device images from MediaStore for a time window. loadMedia checks the requested kinds and
 * runs queryImages on the IO dispatcher to fill one list. It then switches to the main thread for
 * onComplete or onError. queryImages also switches to the main thread once per row to report
 * progress. Only IMAGE together with OTHER queries anything; any other request completes at once
 * with an empty list.
 */
package lib.base.common.core.util

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore

import app.qrcode.media.media.util.reportAudioScanProgress
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Lists the device's media files from MediaStore.
 */
class MediaLoader(private val context: Context) {

    enum class MediaType { IMAGE }

    /**
     * Where the files come from; OTHER takes every folder.
     */
    enum class Source { OTHER }

    /**
     * uri is the content URI built from id. path is the DATA column, or empty when that column is
     * null.
     */
    class MediaFile(val id: Long, val uri: Uri, val path: String)

    class ScanProgress(val current: Int, val total: Int)

    /**
     * Queries the images added between [minTime] and [maxTime] (ms), newest first, off the main
     * thread. Progress, the finished list and any error are reported on the main thread.
     */
    suspend fun loadMedia(
        mediaTypes: Set<MediaType>,
        sources: Set<Source>,
        minTime: Long,
        maxTime: Long,
        onProgress: (ScanProgress) -> Unit,
        onComplete: (List<MediaFile>) -> Unit,
        onError: (Throwable) -> Unit
    ) {
        val files = mutableListOf<MediaFile>()
        try {
            if (MediaType.IMAGE in mediaTypes && Source.OTHER in sources) {
                withContext(Dispatchers.IO) { queryImages(minTime, maxTime, files, onProgress) }
            }
        } catch (e: Exception) {
            withContext(Dispatchers.Main) { onError(e) }
            return
        }
        withContext(Dispatchers.Main) { onComplete(files) }
    }

    private suspend fun queryImages(
        minTime: Long,
        maxTime: Long,
        files: MutableList<MediaFile>,
        onProgress: (ScanProgress) -> Unit
    ) {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA)
        val selection = "${MediaStore.Images.Media.DATE_ADDED} >= ? AND ${MediaStore.Images.Media.DATE_ADDED} <= ?"
        // DATE_ADDED is in seconds, so the bounds are divided by 1000 and truncated; 5999 ms
        // becomes 5. Both ends of the range are inclusive.
        val args = arrayOf((minTime / 1000).toString(), (maxTime / 1000).toString())
        // A null cursor adds nothing, and the call still completes with an empty list. use closes
        // the cursor.
        context.contentResolver.query(uri, projection, selection, args, "${MediaStore.Images.Media.DATE_ADDED} DESC")?.use { cursor ->
            val current = Ref.IntRef()
            val total = Ref.IntRef().apply { element = cursor.count }
            while (cursor.moveToNext()) {
                // Columns are read by their position in projection: 0 is _ID and 1 is DATA.
                val id = cursor.getLong(0)
                files.add(MediaFile(id, ContentUris.withAppendedId(uri, id), cursor.getString(1).orEmpty()))
                // The counters are boxes that the progress block reads, and total is the row
                // count, so three rows report 1, 2 and 3 of 3. The loop waits for each hop to the
                // main thread before reading the next row.
                current.element++
                withContext(Dispatchers.Main, reportAudioScanProgress(onProgress, current, total))
            }
        }
    }
}
