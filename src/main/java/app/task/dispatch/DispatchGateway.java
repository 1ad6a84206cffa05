/*
 * Thin static wrappers over kotlinx.coroutines flow functions, so Java code can build a flow from
 * a suspending block and forward another flow's values into a collector.
 */
package app.task.dispatch;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.FlowKt;

public final class DispatchGateway {

    public static final void relayError(FlowCollector<?> task) {
        TaskGuard.check(task);
    }

    public static final <T> Flow<T> schedule(Function2<? super FlowCollector<? super T>,
                ? super Continuation<? super Unit>, ? extends Object> factory) {
        // The returned flow is cold: the block runs anew for each collector and only when
        // collection starts.
        return FlowKt.flow(factory);
    }

    /**
     * Returns whatever FlowKt.emitAll returns (COROUTINE_SUSPENDED or Unit), typed only as Object.
     */
    public static final <T> Object runTask(FlowCollector<? super T> task, Flow<? extends T> next,
                              Continuation<? super Unit> callback) {
        return FlowKt.emitAll(task, next, callback);
    }
}
