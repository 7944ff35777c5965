/*
 * Holds a future that complete resolves with null; later calls leave it as it is.
 */
package camerabase

import androidx.concurrent.futures.ResolvableFuture

class DeferredRelease {
    val future: ResolvableFuture<Any?> = ResolvableFuture.create()

    fun complete() {
        future.set(null)
    }
}
