/*
 * Helpers for permissions, keyboard, clicks and bitmaps. requestPermissions calls onGranted at
 * once when everything is held; otherwise it shows a TopPermissionDialog while PermissionRequest
 * asks, and handlePermissionResult dismisses it and calls onGranted or shows a rationale dialog.
 * Request code 2 on Android 11+ goes through all-files access instead. Checks use BaseApp.context,
 * not the passed activity.
 */
package app.main.common.core.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity

import com.dalvarix.qrcode.quick.base.BaseApp

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import app.main.common.core.dialog.TopPermissionDialog
import app.main.common.core.dialog.PermissionRationaleDialog
import app.main.common.core.dialog.StoragePermissionDialog
import app.permission.request.PermissionRequest
import app.permission.request.PermissionResult

private const val REQUEST_CODE = 1111
private val CAMERA_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)
private val WRITE_STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

/**
 * Below API 23 permissions are granted at install time, so this is true without asking
 * ContextCompat.
 */
fun isPermissionGranted(permission: String) = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
        ContextCompat.checkSelfPermission(BaseApp.context, permission) == PackageManager.PERMISSION_GRANTED

fun hideSoftInput(view: View) {
    val imm = view.context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun <T : View> setClick(view: T, block: T.() -> Unit) {
    // The cast to T holds because the listener receives the view it was set on.
    view.setOnClickListener { block.invoke(it as T) }
}

val writeStoragePermissions get() = WRITE_STORAGE_PERMISSIONS
val cameraPermissions get() = CAMERA_PERMISSIONS
val requestCodeValue get() = REQUEST_CODE

/**
 * Stops at the first missing permission; with no arguments it returns true.
 */
fun hasAllPermissions(vararg permissions: String): Boolean {
    for (permission in permissions) {
        if (!isPermissionGranted(permission)) {
            return false
        }
    }
    return true
}

fun requestPermissions(
    act: FragmentActivity,
    permissions: Array<String>,
    requestCode: Int,
    onGranted: (() -> Unit)?
) {
    // Code 2 marks a storage request; below Android 11 it falls through to the runtime check.
    if (requestCode == 2) {
        // Storage request on Android 11+: check all-files access instead of runtime permissions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                StoragePermissionDialog(act, requestCode).apply {
                    setListener(object : StoragePermissionDialog.OnConfirmListener {
                        override fun onConfirm() {
                            val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                            // The settings result returns to the activity under REQUEST_CODE, not
                            // under requestCode.
                            act.startActivityForResult(intent, requestCodeValue)
                        }
                    })
                    show()
                    // Returning here skips onGranted, so the caller is not told when access is
                    // granted in settings.
                    return
                }
            }
            // Held all-files access counts as granted without checking the permissions passed in.
            onGranted?.invoke()
            return
        }
    }
    if (hasAllPermissions(*permissions)) {
        onGranted?.invoke()
    } else {
        TopPermissionDialog(act, requestCode).apply {
            show()
            PermissionRequest(act).request(*permissions)
                .onResult {
                    handlePermissionResult(this, onGranted, act, requestCode, it)
                }
        }
    }
}

/**
 * Dismisses the top dialog first, then calls onGranted only when every permission was granted,
 * else shows a rationale dialog.
 */
private fun handlePermissionResult(
    dialog: TopPermissionDialog,
    onGranted: (() -> Unit)?,
    act: FragmentActivity,
    requestCode: Int,
    result: PermissionResult
) {
    dialog.dismiss()
    if (result.allGranted) {
        onGranted?.invoke()
    } else {
        PermissionRationaleDialog(act, requestCode).show()
    }
}

fun rotateBitmap(angle: Int, bitmap: Bitmap?): Bitmap {
    val matrix = Matrix().apply { postRotate(angle.toFloat()) }
    // The !! throws on a null bitmap; for angle 90 a 100x50 bitmap becomes 50x100.
    return Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, true)
        .apply {
            // createBitmap can hand back the source itself, so it is recycled only when a new
            // bitmap was made.
            if (this != bitmap && !bitmap.isRecycled) {
                bitmap.recycle()
            }
        }
}

// Save bitmap as JPG file
fun saveBitmapAsJpeg(bm: Bitmap, file: File?): Boolean {
    // Open or write failures are printed and fall through to return false.
    try {
        FileOutputStream(file).use { out ->
            // Quality 100 keeps the most detail at the largest file size; false when it cannot be
            // encoded.
            val written = bm.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
            return written
        }
    } catch (e: FileNotFoundException) {
        e.printStackTrace()
    } catch (e: IOException) {
        e.printStackTrace()
    }
    return false
}

fun checkViewGroup(activity: Activity, viewGroup: ViewGroup, position: Int? = 0) {

}
