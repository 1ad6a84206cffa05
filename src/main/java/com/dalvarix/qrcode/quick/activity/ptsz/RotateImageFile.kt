/*
 * Decodes the image file, undoes the rotation that CropView.getImageRotation reports, then turns
 * the result by the requested degrees; any exception is printed and yields null.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import app.main.common.core.util.rotateBitmap
import com.dalvarix.qrcode.quick.baidu.crop.CropView

/**
 * 将图片文件旋转指定角度，并返回包含旋转后图像的 Bitmap 对象
 */
suspend fun rotateImageFile(imagePath: String, degrees: Int): Bitmap? {
    return try {
        val options = BitmapFactory.Options()
        val bitmap = BitmapFactory.decodeFile(imagePath, options)

        // 获取图片自身的旋转角度，检查是否需要进行校正
        val imageRotation = CropView.getImageRotation(imagePath)
        // A reported rotation of zero skips the correction step, so the decoded bitmap goes
        // straight to the final rotation.
        val correctedBitmap = if (imageRotation != 0) {
            // 根据该角度对图片进行校正旋转
            rotateBitmap(imageRotation, bitmap)
        } else {
            bitmap
        }
        // 校正后的图片以指定角度进行旋转
        rotateBitmap(degrees, correctedBitmap)
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
