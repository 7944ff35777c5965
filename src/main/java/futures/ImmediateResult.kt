/*
 * A future that is done at creation: get returns the value without blocking, cancel has no effect,
 * and each listener goes straight to its executor. Failed makes get throw an ExecutionException
 * around its cause.
 */
package futures

import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

// A future that is done from the start.
open class ImmediateResult(private val value: Any?) : ListenableFuture<Any?> {

    override fun addListener(listener: Runnable, executor: Executor) {
        executor.execute(listener)
    }

    override fun cancel(mayInterruptIfRunning: Boolean) = false

    override fun isCancelled() = false

    override fun isDone() = true

    override fun get(): Any? = value

    override fun get(timeout: Long, unit: TimeUnit): Any? = get()

    class Failed<T>(private val cause: Throwable) : ImmediateResult(null) {
        override fun get(): Any? = throw ExecutionException(cause)
    }
}
