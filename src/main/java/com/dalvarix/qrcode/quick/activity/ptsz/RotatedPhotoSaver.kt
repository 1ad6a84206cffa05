/*
 * Saves a rotated bitmap to a new file named by the current time, then passes its path to the
 * preview activity.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.graphics.Bitmap
import java.io.File
import app.main.common.core.util.saveBitmapAsJpeg
import com.common.lib.core.helper.FileHelper

/**
 * 保存旋转后的图片
 */
internal fun saveRotatedPhoto(activity: PhotoPreviewActivity, rotatedBitmap: Bitmap?) {
    rotatedBitmap ?: return

    val file: File = FileHelper.createFile(activity, "${System.currentTimeMillis()}.png")
    val saved = saveBitmapAsJpeg(rotatedBitmap, file)
    if (saved) {
        // The bitmap is recycled only after it is written, so it must not be drawn again; if the
        // save fails, it stays usable and nothing is added.
        rotatedBitmap.recycle()
        activity.addPhotoPath(file.absolutePath)
        activity.photoAdapter.notifyItemChanged(activity.currentIndex)
    }
}
