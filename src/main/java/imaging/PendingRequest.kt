/*
 * Wraps a completer so that cancel cancels the request's future.
 */
package imaging

import androidx.concurrent.futures.CallbackToFutureAdapter

class PendingRequest(val completer: CallbackToFutureAdapter.Completer<Any?>) {
    fun cancel() {
        completer.setCancelled()
    }
}
