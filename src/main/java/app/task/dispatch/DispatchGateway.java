package app.task.dispatch;

import app.task.util.Task2;
import runtime.Result;
import runtime.async.Callback;
import runtime.platform.function.Transform3;

public final class DispatchGateway {

    /**
     * Only runs TaskGuard.check on the task; nothing else is relayed here.
     */
    public static final void relayError(TaskBody<?> task) {
        TaskGuard.check(task);
    }

    public static final <T> PendingResult<T> schedule(Transform3<? super TaskBody<? super T>,
                ? super Callback<? super Result>, ? extends Object> factory) {
        return CallbackAdapter.adapt(factory);
    }

    /**
     * Returns whatever Dispatcher.execute returns, typed only as Object.
     */
    public static final <T> Object runTask(TaskBody<? super T> task, Task2<? extends T> next,
                              Callback<? super Result> callback) {
        return Dispatcher.execute(task, next, callback);
    }
}
