/*
 * Wraps one AlertDialog built in the constructor with the given title and message. onConfirm is
 * public and is read when "确定" is tapped, so it can be set after show. With none set, confirming
 * only closes the dialog.
 */
package com.common.lib.core.helper

import android.app.Activity
import android.app.AlertDialog

/**
 * A confirmation dialog: "确定" calls [onConfirm], "取消" only closes it.
 */
class ViewClickBinder(activity: Activity, title: String, message: String) {

    interface OnConfirmListener {
        fun onConfirmClick()
    }

    var onConfirm: OnConfirmListener? = null

    private val dialog: AlertDialog = AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setNegativeButton("取消", null)
        .setPositiveButton("确定") { _, _ -> onConfirm?.onConfirmClick() }
        .create()

    fun show() = dialog.show()

    /**
     * Replaces the message of the dialog built in the constructor, so later show calls display the
     * new text.
     */
    fun setMessage(message: String) = dialog.setMessage(message)
}
