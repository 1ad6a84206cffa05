/*
 * Forwards a flow and a throwable unchanged to FailureSink.reportError.
 */
package app.task.util;

import kotlinx.coroutines.flow.Flow;

public final class ErrorRelay {
    public static final void reportError(Flow<?> task, Throwable t) {
        FailureSink.reportError(task, t);
    }
}
