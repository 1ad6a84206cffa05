/*
 * Three AlertDialog wrappers share purposeOf's text, chosen by request code, so code 1 explains
 * the camera and any other code explains storage. Each dialog is built once in its constructor and
 * reused by every show and dismiss. TopPermissionDialog only informs. PermissionRationaleDialog
 * can send the user to this app's settings screen. StoragePermissionDialog leaves what confirming
 * does to the listener set on it.
 */
package app.main.common.core.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.Gravity

/**
 * What the permissions of a request code are for: 1 is the camera, the others are storage.
 */
private fun purposeOf(code: Int) =
    if (code == 1) "相机权限：用于扫描二维码和拍照识字" else "存储权限：用于保存二维码和读取相册图片"

/**
 * Shown at the top of the screen while the system asks for the permissions.
 */
class TopPermissionDialog(activity: Activity, code: Int) {

    /**
     * Gravity.TOP places the window at the top edge rather than centred.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle("权限使用说明")
        .setMessage(purposeOf(code))
        .create()
        .apply { window?.setGravity(Gravity.TOP) }

    /**
     * It has no buttons, so it stays until the caller dismisses it or the user backs out.
     */
    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}

/**
 * Shown when a permission was refused; "去设置" opens the app's system settings.
 */
class PermissionRationaleDialog(private val activity: Activity, code: Int) {

    /**
     * For code 1 the message is the camera purpose plus the request to enable it in settings.
     * Confirming starts the system details screen for this app, addressed by a package URI built
     * from the activity's package name. Cancelling only closes the dialog.
     */
    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle("权限被拒绝")
        .setMessage(purposeOf(code) + "，请在设置中开启")
        .setNegativeButton("取消", null)
        .setPositiveButton("去设置") { _, _ ->
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
        .create()

    fun show() = dialog.show()
}

/**
 * Asks the user to grant all-files access (Android 11 and later); confirming calls the listener.
 */
class StoragePermissionDialog(activity: Activity, code: Int) {

    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * It is null until setListener is called. The button reads it at click time, so it may be set
     * after show; with none set, confirming just closes the dialog.
     */
    private var listener: OnConfirmListener? = null

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle("需要所有文件访问权限")
        .setMessage(purposeOf(code) + "，请允许访问所有文件")
        .setNegativeButton("取消", null)
        .setPositiveButton("去开启") { _, _ -> listener?.onConfirm() }
        .create()

    fun setListener(listener: OnConfirmListener) {
        this.listener = listener
    }

    fun show() = dialog.show()
}
