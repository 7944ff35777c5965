package processing

import imaging.ImagePipeline

open class ProcessingNode(var pipeline: ImagePipeline?) {
    var released = false

    // Once released, the node lets go of its pipeline, which is released too.
    fun tryRelease() {
        val held = pipeline
        if (released && held != null) {
            pipeline = null
            held.released = true
            held.tryRelease()
        }
    }
}
