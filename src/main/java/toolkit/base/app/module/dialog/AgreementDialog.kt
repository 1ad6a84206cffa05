/*
 * Shows a blocking consent dialog and reports the user's choice through a two-method callback.
 * Each button tap calls exactly one listener method, and the dialog closes itself afterwards.
 */
package toolkit.base.app.module.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * First-start dialog asking the user to accept the user agreement and privacy policy.
 */
object AgreementDialog {

    interface OnAgreementListener {
        fun onReject()
        fun onAccept()
    }

    fun show(activity: Activity, listener: OnAgreementListener) {
        AlertDialog.Builder(activity)
            .setTitle("用户协议和隐私政策")
            .setMessage("欢迎使用本应用！请您仔细阅读《用户协议》和《隐私政策》，点击“同意”即表示您已阅读并同意全部条款。")
            .setCancelable(false)
            .setNegativeButton("不同意") { _, _ -> listener.onReject() }
            .setPositiveButton("同意") { _, _ -> listener.onAccept() }
            .show()
    }
}
