package app.qrcode.media.media.util

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * AUDIO SCAN PROGRESS HELPER
 * Small, self-contained progress reporting step for audio scanning.
 */

fun reportAudioScanProgress(
    progressCallback: (MediaModels.Progress) -> Unit,
    currentCount: Ref.IntRef,
    totalCount: Ref.IntRef
): suspend CoroutineScope.() -> Unit = {
    progressCallback(MediaModels.Progress(currentCount.element, totalCount.element))
}
