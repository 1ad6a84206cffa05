/*
 * Notifies PhotoPreviewActivity, sets the isrefresh flag in app_config preferences, then returns
 * result code 999 and closes the page.
 */
package com.dalvarix.qrcode.quick.activity.ptsz

import android.content.Intent

import app.main.common.core.prefs.SpHelper

/**
 * 标记需要刷新，返回结果并关闭页面
 */
suspend fun PhotoPreviewActivity.saveNormalModeResult() {
    PhotoPreviewActivity.onNormalModeSaved(this)
    SpHelper.getSp("app_config").put(
        "isrefresh",
        true
    )
    setResult(999, Intent())
    finish()
}
