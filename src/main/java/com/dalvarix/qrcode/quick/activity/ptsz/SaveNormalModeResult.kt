package com.dalvarix.qrcode.quick.activity.ptsz

import android.content.Intent

import app.common.core.utils.prefs.PreferenceUtils

/**
 * 标记需要刷新，返回结果并关闭页面
 */
suspend fun PhotoPreviewActivity.saveNormalModeResult() {
    PhotoPreviewActivity.onNormalModeSaved(this)
    PreferenceUtils.put(
        "isrefresh",
        true
    )
    // setResult must come before finish, or the caller receives no result.
    setResult(999, Intent())
    finish()
}
