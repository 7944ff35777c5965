/*
 * Helpers that build futures: immediate wraps a value in a future that is already done, and
 * propagating returns a future that mirrors another future's outcome through propagate.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException

object FutureUtils {

    fun immediate(value: Any?) = ImmediateResult(value)

    fun propagating(future: ListenableFuture<*>): ListenableFuture<Any?> =
        CallbackToFutureAdapter.getFuture { completer ->
            propagate(future, completer)
            "propagating[$future]"
        }

    // Hands the future's value, failure or cancellation on to the completer once it is done.
    fun propagate(future: ListenableFuture<*>, completer: CallbackToFutureAdapter.Completer<Any?>) {
        // The listener runs inline on whichever thread completes the future.
        future.addListener({
            try {
                completer.set(future.get())
            } catch (e: ExecutionException) {
                // The cause is unwrapped so the completer fails with the original exception; an
                // ExecutionException without a cause is passed on as it is.
                completer.setException(e.cause ?: e)
            } catch (e: CancellationException) {
                completer.setCancelled()
            }
        }, Runnable::run)
    }
}
