package app.future

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import androidx.concurrent.futures.ResolvableFuture as c_2

class JobBoundFuture<R>(
    private val job: Job,
    private val underlying: c_2<R> = c_2.create()
) : ListenableFuture<R> by underlying {
    fun complete(value: R) {
        underlying.set(value)
    }
    init {
        // Mirror the job's outcome onto the wrapped future
        job.invokeOnCompletion { throwable ->
            if (throwable == null) {
                // A job that ends normally must already have completed the future through
                // complete(); otherwise require throws.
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
