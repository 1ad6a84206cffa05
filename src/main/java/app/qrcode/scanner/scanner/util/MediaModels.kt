/*
 * Packs the current and total counts, read from shared mutable int refs, into a
 * MediaLoader.ScanProgress and passes it to a callback.
 */
package app.qrcode.scanner.scanner.util

import kotlin.jvm.internal.Ref
import lib.base.common.core.util.MediaLoader

private fun notifyScanProgress(
    progressCallback: (MediaLoader.ScanProgress) -> Unit,
    currentCount: Ref.IntRef,
    totalCount: Ref.IntRef
) {
    // The refs are read at call time, so each report carries whatever counts the caller has set
    // before this call.
    progressCallback.invoke(
        MediaLoader.ScanProgress(
            current = currentCount.element,
            total = totalCount.element
        )
    )
}
