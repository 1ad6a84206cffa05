/*
 * Unit tests for DispatchGateway's coroutine plumbing and ErrorRelay's logging. They run under
 * Robolectric so that android.util.Log writes to ShadowLog. Flows are collected with runBlocking,
 * and the suspend block is handed over in the raw collector-plus-continuation shape.
 */
package app.task.dispatch

import android.util.Log
import app.task.util.ErrorRelay
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DispatchGatewayTest {

    /**
     * Recasts the suspend lambda as a plain function taking the collector and a Continuation,
     * which is the form DispatchGateway.schedule is given.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> block(body: suspend FlowCollector<T>.() -> Unit) =
        body as (FlowCollector<in T>, Continuation<Unit>) -> Any?

    @Test
    fun scheduleRunsItsBlockWhenCollectedAndRunTaskEmitsAllOfAFlow() = runBlocking {
        var runs = 0
        val flow = DispatchGateway.schedule(block<Int> {
            runs++
            emit(1)
            // runTask gets the collector, the inner flow and this coroutine's continuation, and it
            // may suspend or return a value directly.
            suspendCoroutineUninterceptedOrReturn<Any?> { DispatchGateway.runTask(this, flowOf(2, 3), it) }
        })
        // The block has not run yet, so schedule builds a cold flow that does no work until it is
        // collected.
        assertEquals(0, runs)
        assertEquals(listOf(1, 2, 3), flow.toList())
        assertEquals(listOf(1, 2, 3), flow.toList())
        // Two collections give two runs, so each collection runs the block again and no values are
        // cached.
        assertEquals(2, runs)
    }

    private class ScopeCollector : FlowCollector<Int>, CoroutineScope {
        override val coroutineContext = Job()
        override suspend fun emit(value: Int) {}
    }

    @Test
    fun relayErrorStopsOnlyACancelledCollector() {
        val collector = ScopeCollector()
        DispatchGateway.relayError(collector)
        // relayError has just returned normally for the live collector, and cancelling its Job
        // must make the next call throw.
        collector.cancel()
        try {
            DispatchGateway.relayError(collector)
            // fail throws an AssertionError, which the catch below does not take, so a call that
            // returns normally still fails the test.
            fail("a cancelled collector must not take more values")
        } catch (e: CancellationException) {
        }
    }

    @Test
    fun errorRelayReportsTheTaskAndItsThrowable() {
        val task = flowOf(1)
        val error = IllegalStateException("boom")
        ErrorRelay.reportError(task, error)
        val logged = ShadowLog.getLogsForTag("FailureSink").single()
        assertEquals(Log.ERROR, logged.type)
        assertSame(error, logged.throwable)
        assertTrue(logged.msg.contains(task.toString()))
    }
}
