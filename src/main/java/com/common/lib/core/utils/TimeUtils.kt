/*
 * Formats epoch milliseconds on a 24-hour clock in the device's time zone, making a new formatter
 * on every call.
 */
package com.common.lib.core.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {

    fun formatTime(timeMillis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(timeMillis))
}
