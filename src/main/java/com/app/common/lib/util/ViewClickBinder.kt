/*
 * Each bind keeps its own next in the listener's closure, so separate views are limited
 * independently. A second bind on the same view replaces the first listener.
 */
package com.app.common.lib.util

import android.os.SystemClock
import android.view.View

/**
 * Click binding that ignores a second click within [INTERVAL] ms of the last one that counted.
 */
object ViewClickBinder {

    private const val INTERVAL = 500L

    fun interface ClickListener {
        fun onClick()
    }

    fun bind(view: View, listener: ClickListener) {
        var next = 0L
        view.setOnClickListener {
            // elapsedRealtime counts from boot and is unaffected by changes to the wall clock.
            val now = SystemClock.elapsedRealtime()
            // For example, a click at 1000 sets next to 1500. A click at 1300 is dropped and
            // leaves next unchanged, and a click at 1500 counts.
            if (now >= next) {
                next = now + INTERVAL
                listener.onClick()
            }
        }
    }
}
