/*
 * State checks for a renderer: the initialised flag must match the expected one, and calls must
 * come from the given GL thread.
 */
package glutil

import util.Utils

object GlChecks {

    enum class InputFormat { DEFAULT, YUV }

    fun checkInitState(actual: Boolean, expected: Boolean) {
        Utils.checkState(actual == expected, "Renderer initialized is $actual, expected $expected")
    }

    fun checkGlThread(thread: Thread?) {
        Utils.checkState(Thread.currentThread() === thread, "Not on the GL thread")
    }
}
