/*
 * Wraps one AlertDialog whose texts are chosen by step: 0 gives the first question and any other
 * value the second. The dialog is built lazily on the first show or dismiss. The listener set
 * through bind is read when "确定" is tapped, so it can be bound after show; without one, confirming
 * only closes the dialog.
 */
package com.app.common.lib.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * The two confirmations of cancelling the account: step 0 asks first, step 1 asks again.
 */
class LaunchExtra(private val activity: Activity, private val step: Int) {

    interface ClickListener {
        fun onClick()
    }

    private var listener: ClickListener? = null

    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(activity)
            .setTitle(if (step == 0) "注销账号" else "再次确认")
            .setMessage(if (step == 0) "注销后您的数据将被清除，确定要注销账号吗？" else "注销后将无法恢复，确认注销账号吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> listener?.onClick() }
            .create()
    }

    fun bind(listener: ClickListener) {
        this.listener = listener
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
