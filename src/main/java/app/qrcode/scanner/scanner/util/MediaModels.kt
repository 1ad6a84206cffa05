package app.qrcode.scanner.scanner.util

import kotlin.jvm.internal.Ref

/**
 * Reads both shared counters at call time, so each report is a snapshot.
 */
private fun notifyScanProgress(
    progressCallback: (MediaModels.ScanProgress) -> Unit,
    currentCount: Ref.IntRef,
    totalCount: Ref.IntRef
) {
    progressCallback.invoke(
        MediaModels.ScanProgress(
            currentCount = currentCount.element,
            totalCount = totalCount.element
        )
    )
}
