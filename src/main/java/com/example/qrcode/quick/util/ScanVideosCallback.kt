package com.example.qrcode.quick.util

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Block that reports the current scan counters to the progress callback.
 */
internal fun progressUpdate(
    progressCallback: (MediaScannerManage.ScanProgress) -> Unit,
    currentCount: Ref.IntRef,
    totalCount: Ref.IntRef
): suspend CoroutineScope.() -> Unit = {
    progressCallback(MediaScannerManage.ScanProgress(currentCount.element, totalCount.element))
}
