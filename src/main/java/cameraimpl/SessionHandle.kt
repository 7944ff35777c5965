/*
 * A handle that carries the callback to tell when its session finishes.
 */
package cameraimpl

class SessionHandle(private val callback: StateCallback) {

    fun stateCallback() = callback

    fun interface StateCallback {
        fun onSessionFinished(handle: SessionHandle)
    }
}
