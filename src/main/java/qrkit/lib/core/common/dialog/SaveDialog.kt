/*
 * Builds a new AlertDialog on every show, and reads the listener only when a button is tapped.
 * "取消" calls cancel, which fires the cancel listener and so onDismiss; the back key cancels as
 * well. "保存" only dismisses, so onSave and onDismiss never both fire.
 */
package qrkit.lib.core.common.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * Asks whether to save the generated code. onDismiss is called only when the user cancels.
 */
class SaveDialog(private val activity: Activity) {

    interface Listener {
        fun onSave()
        fun onDismiss()
    }

    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("二维码已生成")
            .setMessage("是否保存二维码到相册？")
            .setPositiveButton("保存") { _, _ -> listener?.onSave() }
            .setNegativeButton("取消") { dialog, _ -> dialog.cancel() }
            .setOnCancelListener { listener?.onDismiss() }
            .show()
    }
}
