/*
 * Writes debug-level logcat lines for the network code under tag HttpUtils.
 */
package com.baselib.core.common.net

import android.util.Log

object Logger {

    fun log(text: String) {
        Log.d("HttpUtils", text)
    }
}
