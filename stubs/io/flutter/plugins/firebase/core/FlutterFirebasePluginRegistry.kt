// Stand-in for the host engine's cloud plugin registry: a() completes the source it is given.
package io.flutter.plugins.firebase.core

import completion.CompletionSource

object FlutterFirebasePluginRegistry {
    fun a(source: CompletionSource) {
        source.complete(null)
    }
}
