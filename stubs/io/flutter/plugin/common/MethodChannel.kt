// Stand-in for the host engine's method channel: the engine hands in the Result.
package io.flutter.plugin.common

class MethodChannel {
    fun interface Result {
        fun notImplemented()
    }
}
