package com.example.qrcode.quick.util

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import lib.base.common.core.util.MediaLoader

/**
 * Block that reports the current scan counters to the progress callback.
 */
internal fun progressUpdate(
    progressCallback: (MediaLoader.ScanProgress) -> Unit,
    currentCount: Ref.IntRef,
    totalCount: Ref.IntRef
): suspend CoroutineScope.() -> Unit = {
    progressCallback(MediaLoader.ScanProgress(currentCount.element, totalCount.element))
}
