/*
 * Supplies iterators over fixed single-element lists of Android coroutine services, reporting any
 * construction failure as ServiceConfigurationError, the error type java.util.ServiceLoader uses.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class ActivityLauncher {

    public static Iterator dispatcherFactories() {
        try {
            // Each call constructs a new factory instance, and the iterator yields exactly one
            // element.
            return Arrays.asList(new MainDispatcherFactory[] {
                    new AndroidDispatcherFactory()
            }).iterator();
        }

        catch (Throwable t) {
            // The original throwable is kept as the cause, so callers still see what failed.
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

    public static Iterator exceptionHandlers() {
        try {
            return Arrays.asList(new CoroutineExceptionHandler[] {
                    new AndroidExceptionPreHandler()
            }).iterator();
        }

        catch (Throwable t) {
            throw new ServiceConfigurationError(t.getMessage(), t);
        }
    }

}
