package app.qrcode.media.media.util

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import lib.base.common.core.util.MediaLoader

/**
 * AUDIO SCAN PROGRESS HELPER
 * Small, self-contained progress reporting step for audio scanning.
 */

fun reportAudioScanProgress(
    progressCallback: (MediaLoader.ScanProgress) -> Unit,
    currentCount: Ref.IntRef,
    totalCount: Ref.IntRef
): suspend CoroutineScope.() -> Unit = {
    progressCallback(MediaLoader.ScanProgress(currentCount.element, totalCount.element))
}
