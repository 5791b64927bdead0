/*
 * Exposes a coroutine Job's outcome as a ListenableFuture by delegating to a ResolvableFuture,
 * which complete fills with a value and the job's completion handler cancels or fails.
 */
package app.future

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import androidx.concurrent.futures.ResolvableFuture

class JobBoundFuture<R>(
    private val job: Job,
    private val underlying: ResolvableFuture<R> = ResolvableFuture.create()
) : ListenableFuture<R> by underlying {
    fun complete(value: R) {
        underlying.set(value)
    }
    init {
        // Mirror the job's outcome onto the wrapped future
        job.invokeOnCompletion { throwable ->
            if (throwable == null) {
                // A job that finishes normally requires complete to have been called first, or
                // require throws inside the completion handler.
                require(underlying.isDone)
            } else {
                when (throwable) {
                    is CancellationException -> underlying.cancel(true)
                    else -> underlying.setException(throwable.cause ?: throwable)
                }
            }
        }
    }
}
