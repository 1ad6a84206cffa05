/*
 * Checks that ActivityLauncher's two provider lists each hold exactly one entry: the Android main
 * dispatcher factory, which must be a MainDispatcherFactory, and the Android exception
 * pre-handler, which must be a CoroutineExceptionHandler. single() fails the test on an empty or
 * longer list.
 */
package unnamed

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.MainDispatcherFactory
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * Needed because MainDispatcherFactory is marked as an internal coroutines API.
 */
@OptIn(InternalCoroutinesApi::class)
class ActivityLauncherTest {

    @Test
    fun providerListsYieldTheAndroidMainDispatcherAndExceptionPreHandler() {
        val factories = ActivityLauncher.dispatcherFactories().asSequence().toList()
        assertEquals("kotlinx.coroutines.android.AndroidDispatcherFactory", factories.single()!!.javaClass.name)
        assertEquals(true, factories.single() is MainDispatcherFactory)

        val handlers = ActivityLauncher.exceptionHandlers().asSequence().toList()
        assertEquals("kotlinx.coroutines.android.AndroidExceptionPreHandler", handlers.single()!!.javaClass.name)
        assertEquals(true, handlers.single() is CoroutineExceptionHandler)
    }
}
