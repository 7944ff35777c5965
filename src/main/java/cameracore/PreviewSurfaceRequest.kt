/*
 * Describes a preview surface request for a camera and a resolution; provideSurface records the
 * surface at once and tells the consumer through the given executor.
 */
package cameracore

import android.util.Size
import android.view.Surface
import java.util.concurrent.Executor
import java.util.function.Consumer

class PreviewSurfaceRequest(val camera: CameraInfo, val resolution: Size) {
    var surface: Surface? = null

    // The consumer is told which surface the request took.
    fun provideSurface(surface: Surface, executor: Executor, consumer: Consumer<Any?>) {
        this.surface = surface
        // The consumer runs on the executor, so with a queuing executor it may be told only after
        // provideSurface has returned.
        executor.execute { consumer.accept(surface) }
    }
}

class CameraInfo(private val transform: Boolean) {
    fun hasTransform() = transform
}

class TransformInfo(val yuvOutput: Boolean)

class PreviewUseCase {
    interface SurfaceSupplier {
        fun onSurfaceRequested(request: PreviewSurfaceRequest)
    }
}
