/*
 * Cancels the held future without interrupting it whenever invoked, ignoring the throwable passed
 * in.
 */
package app.future

import com.google.common.util.concurrent.ListenableFuture

class CancelFutureHandler(val future: ListenableFuture<Any?>) : Function1<Throwable?, Unit> {
    override operator fun invoke(t: Throwable?) {
        future.cancel(false)
    }
}
