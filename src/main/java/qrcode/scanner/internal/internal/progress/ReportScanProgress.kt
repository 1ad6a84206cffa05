package qrcode.scanner.internal.internal.progress

import kotlin.jvm.internal.Ref
import lib.base.common.core.util.MediaLoader

// Passes the current and total document counts to the progress callback.
private suspend fun reportScanProgress(
    progressCallback: (MediaLoader.ScanProgress) -> Unit,
    current: Ref.IntRef,
    total: Ref.IntRef,
) {
    // Reads both counters now, so later changes to the refs don't alter this report.
    progressCallback(
        MediaLoader.ScanProgress(
            current = current.element,
            total = total.element,
        ),
    )
}
