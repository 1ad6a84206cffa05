/*
 * Shows short toasts through the app-wide context, so no activity is needed.
 */
package com.app.common.lib.util

import android.widget.Toast

import com.dalvarix.qrcode.quick.base.BaseApp

object ToastUtil {

    fun show(text: String) {
        Toast.makeText(BaseApp.context, text, Toast.LENGTH_SHORT).show()
    }
}
