/*
 * Turns an input into a future of a result.
 */
package futures

import com.google.common.util.concurrent.ListenableFuture

interface AsyncTransform {
    fun apply(input: Any?): ListenableFuture<Any?>
}
