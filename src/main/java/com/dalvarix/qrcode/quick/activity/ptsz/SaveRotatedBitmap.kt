/*
 * Writes a rotated bitmap to a new file named by the current time, then puts that file's path into
 * the photo list at the current position and refreshes the adapter.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.graphics.Bitmap

import app.main.common.core.util.saveBitmapAsJpeg
import com.common.lib.core.helper.FileHelper
import com.dalvarix.qrcode.quick.dao.Photo

suspend fun PhotoPreviewActivity.saveRotatedBitmap(
    rotatedBitmap: Bitmap?,
    activity: PhotoPreviewActivity,
    copyPhotos: Photo
) {
    rotatedBitmap?.let { bitmap ->
        // 保存Bitmap到本地文件
        val file = FileHelper.createFile(activity, "${System.currentTimeMillis()}.png")
        // The bitmap is recycled and the list updated only when saving reports success; a null
        // bitmap changes nothing.
        if (saveBitmapAsJpeg(bitmap, file)) {
            bitmap.recycle()
            val list = copyPhotos.getPathList()!!
            list[PhotoPreviewActivity.getCurrentPosition(activity)] = file.absolutePath
            PhotoPreviewActivity.getPhotoAdapter(activity).notifyDataSetChanged()
        }
    }
}
