/*
 * Stateless. Log.e writes the throwable's stack trace under tag FailureSink and names the task by
 * its toString.
 */
package app.task.util;

import android.util.Log;

import kotlinx.coroutines.flow.Flow;

/**
 * Where task failures end: each one is logged with its task.
 */
final class FailureSink {

    private FailureSink() {
    }

    static void reportError(Flow<?> task, Throwable t) {
        Log.e("FailureSink", "task " + task + " failed", t);
    }
}
