/*
 * Turns a picture's EXIF orientation tag into degrees of rotation. Only the three plain rotations
 * map to a value, so mirrored orientations give 0. The try also covers a missing or unreadable
 * file, since the ExifInterface constructor throws on it.
 */
package com.dalvarix.qrcode.quick.baidu.crop

import android.media.ExifInterface

object CropView {

    /**
     * The clockwise rotation in degrees that the picture's EXIF orientation asks for; 0 when there
     * is none or the file cannot be read.
     */
    fun getImageRotation(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        0
    }
}
