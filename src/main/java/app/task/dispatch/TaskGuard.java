/*
 * A static check with no state; the private constructor keeps the class from being instantiated.
 * Called before an emit, it turns a cancelled collecting scope into an exception at that point.
 */
package app.task.dispatch;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Checks that a collector may still take values: a collector that is also a coroutine scope must
 * still be active, else the scope's CancellationException is thrown.
 */
final class TaskGuard {

    private TaskGuard() {
    }

    static void check(FlowCollector<?> collector) {
        if (collector instanceof CoroutineScope) {
            CoroutineScopeKt.ensureActive((CoroutineScope) collector);
        }
    }
}
