// Stand-in for the OpenGL renderer of the image pipeline: there is no GL here. It keeps the state
// that the pipeline reads and what it was configured with, and renders nothing.
package glutil

import android.view.Surface

class GlRenderer {
    var initialized = false
    var glThread: Thread? = null
    var inputFormat = GlChecks.InputFormat.DEFAULT
    var pendingSurface: Surface? = null
    var configuredSurface: Surface? = null
    var configuredFormat: GlChecks.InputFormat? = null
    var released = false

    // The calling thread becomes the GL thread.
    fun init() {
        glThread = Thread.currentThread()
        initialized = true
    }

    fun reconfigure(surface: Surface?) {
        configuredSurface = surface
        configuredFormat = inputFormat
    }

    // An empty frame: nothing is drawn.
    fun snapshot() = ByteArray(0)

    fun release() {
        released = true
    }
}
