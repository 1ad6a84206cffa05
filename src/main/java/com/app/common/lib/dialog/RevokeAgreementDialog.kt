/*
 * Wraps a lazily built AlertDialog. Nothing is cleared until "确定" is tapped, and cancelling only
 * closes the dialog. The listener set through bind is read at tap time, so it may be bound after
 * show.
 */
package com.app.common.lib.dialog

import android.app.Activity
import android.app.AlertDialog

import app.main.common.core.config.AgreementStatus

/**
 * Confirms revoking the agreement; confirming clears the stored consent before the listener runs.
 */
class RevokeAgreementDialog(private val activity: Activity) {

    interface ClickListener {
        fun onClick()
    }

    private var listener: ClickListener? = null

    private val dialog: AlertDialog by lazy {
        AlertDialog.Builder(activity)
            .setTitle("撤销协议")
            .setMessage("撤销后将退出应用，下次启动需重新同意《用户协议》和《隐私政策》，确定撤销吗？")
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ ->
                AgreementStatus.setAgreed(false)
                // This runs after AgreementStatus.setAgreed(false), so the listener always sees
                // consent already revoked. With no listener bound, the consent is still cleared.
                listener?.onClick()
            }
            .create()
    }

    fun bind(listener: ClickListener) {
        this.listener = listener
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()
}
