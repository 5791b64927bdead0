/*
 * Tests JobBoundFuture, a future tied to a coroutine Job, by awaiting it through FutureAwaiter and
 * CancelFutureHandler as a suspending caller would. A value set on the future is returned by
 * await. Cancelling the job cancels the future, and failing the job makes await throw the job's
 * exception. Cancelling the awaiting coroutine cancels the future it waits on.
 */
package app.future

import androidx.concurrent.futures.ResolvableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class JobBoundFutureTest {
    /** Awaits a future as a caller would: FutureAwaiter resumes, CancelFutureHandler cancels. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> await(future: ListenableFuture<T>): T = suspendCancellableCoroutine<Any?> { cont ->
        future.addListener(FutureAwaiter(cont, future as ListenableFuture<Any?>), Runnable::run)
        // If the waiting coroutine is cancelled, this handler cancels the future; the third test
        // relies on it.
        cont.invokeOnCancellation(CancelFutureHandler(future as ListenableFuture<Any?>))
    } as T

    @Test
    fun aBoundFutureCompletesWithItsJobAndIsAwaited() = runBlocking {
        val job = Job()
        val future = JobBoundFuture<String>(job)
        future.complete("done")
        job.complete()
        assertEquals("done", await(future))
    }

    @Test
    fun cancellingOrFailingTheJobCancelsOrFailsTheFuture() = runBlocking {
        val cancelled = Job()
        val first = JobBoundFuture<String>(cancelled)
        cancelled.cancel()
        assertTrue(first.isCancelled)

        val failed = Job()
        val second = JobBoundFuture<String>(failed)
        failed.completeExceptionally(IllegalStateException("broken"))
        // runCatching captures the exception that await rethrows, so its type and message can be
        // checked.
        val error = runCatching { await(second) }.exceptionOrNull()
        assertTrue(error is IllegalStateException && error.message == "broken")
    }

    @Test
    fun cancellingTheAwaitingCoroutineCancelsTheFuture() = runBlocking {
        val future = ResolvableFuture.create<String>()
        // UNDISPATCHED runs the coroutine into await's suspension before launch returns, so cancel
        // reaches a coroutine that already registered its handler; with the default start it would
        // be cancelled before await ran and the future would stay open.
        val waiter = launch(start = CoroutineStart.UNDISPATCHED) { await(future) }
        waiter.cancel()
        waiter.join()
        assertTrue(future.isCancelled)
    }
}
