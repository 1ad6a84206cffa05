package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import app.task.support.DispatcherFactory;
import app.task.ExceptionHandler;

public final class ActivityLauncher {

    /**
     * Fixed provider list: the iterator yields exactly one AndroidDispatcherFactory.
     */
    public static Iterator dispatcherFactories() {
        try {
            return Arrays.asList(new DispatcherFactory[] {
                    new AndroidDispatcherFactory()
            }).iterator();
        }

        catch (Throwable t) {
            // Any construction failure, even an Error, surfaces as ServiceConfigurationError, as
            // ServiceLoader iteration would throw.
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

    /**
     * Same pattern, yielding one AndroidExceptionPreHandler.
     */
    public static Iterator exceptionHandlers() {
        try {
            return Arrays.asList(new ExceptionHandler[] {
                    new AndroidExceptionPreHandler()
            }).iterator();
        }

        catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

}
