/*
 * Bridges a ListenableFuture to a suspended coroutine: when run, it reads the result with get(),
 * which blocks until the future is done, and resumes the continuation with it.
 */
package app.future

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation

class FutureAwaiter(
    val continuation: CancellableContinuation<Any?>,
    val future: ListenableFuture<Any?>
) : Runnable {
    override fun run() {
        try {
            continuation.resume(future.get())
        } catch (t: Throwable) {
            // get() wraps failures in ExecutionException, so the cause is passed on; cancellation
            // cancels the continuation instead of failing it.
            val cause = t.cause ?: t
            when (t) {
                is CancellationException -> continuation.cancel(cause)
                else -> continuation.resumeWithException(cause)
            }
        }
    }
}
