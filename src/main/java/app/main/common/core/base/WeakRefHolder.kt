/*
 * Keeps one value through a WeakReference so the holder does not keep it reachable; setRef
 * replaces it, clearRef drops it.
 */
package app.main.common.core.base

import android.app.Activity

import java.lang.ref.Reference
import java.lang.ref.WeakReference

open class WeakRefHolder<V>(mContext: Activity) {

    @JvmField
    var weakRef: Reference<V>? = null

    fun clearRef()  {
        weakRef?.let {
            it.clear()
            weakRef = null
        }
    }

    fun setRef(ref: V) {
        weakRef = WeakReference(ref)
    }
}
