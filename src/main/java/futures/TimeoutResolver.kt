/*
 * Mirrors a future into the completer while racing it against a timeout. If timeoutMillis passes
 * first, the completer fails with TimeoutException; once the future finishes, the timeout task is
 * cancelled.
 */
package futures

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

// resolverType selects like CallbackAdapter.adapterType; 1 is its only case.
class TimeoutResolver(
    val future: ListenableFuture<*>,
    val executor: ScheduledExecutorService,
    val timeoutMillis: Long,
    val resolverType: Int
) : CallbackToFutureAdapter.Resolver<Any?> {

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        FutureUtils.propagate(future, completer)
        val timeout = executor.schedule({
            completer.setException(TimeoutException("Future[$future] is not done within $timeoutMillis ms."))
        }, timeoutMillis, TimeUnit.MILLISECONDS)
        // A completer keeps only its first outcome, so a timeout or result that comes later is
        // ignored.
        future.addListener({ timeout.cancel(true) }, Runnable::run)
        // The returned string labels the resulting future in its toString.
        return "TimeoutFuture[$future]"
    }
}
