package imaging

import cameracore.ImageResource
import glutil.GlRenderer

class ImagePipeline(val renderer: GlRenderer) {
    var released = false
    private var inFlight = 0
    private var rendererReleased = false

    @Synchronized
    fun takePicture(jpegQuality: Int, rotationDegrees: Int): ImageResource {
        inFlight++
        try {
            return ImageResource(renderer.snapshot(), jpegQuality, rotationDegrees)
        } finally {
            inFlight--
            tryRelease()
        }
    }

    // The renderer is released once, after release is asked for and no capture is running.
    @Synchronized
    fun tryRelease() {
        if (released && inFlight == 0 && !rendererReleased) {
            rendererReleased = true
            renderer.release()
        }
    }
}
