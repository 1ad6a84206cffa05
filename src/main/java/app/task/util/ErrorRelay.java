package app.task.util;

public final class ErrorRelay {
    /**
     * Forwards the task and throwable unchanged to FailureSink.reportError.
     */
    public static final void reportError(Task2<?> task, Throwable t) {
        FailureSink.reportError(task, t);
    }
}
