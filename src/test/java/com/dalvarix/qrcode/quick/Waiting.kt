/*
 * Polling helpers that let the activity tests wait for background threads while Robolectric's main
 * looper is paused.
 */
package com.dalvarix.qrcode.quick

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Lets work on other threads finish: idles the main looper (its clock moving 250 ms a try) until
 * [get] gives a value; null when it never does.
 */
fun <T> waitFor(tries: Int = 200, get: () -> T?): T? {
    repeat(tries) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        get()?.let { return it }
    }
    return null
}

fun waitUntil(tries: Int = 200, done: () -> Boolean) {
    // A timeout is not an error here, so the caller's next assertion is what reports it.
    waitFor(tries) { if (done()) true else null }
}
