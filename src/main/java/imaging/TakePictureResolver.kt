/*
 * Resolves a future with a picture taken right away from the pipeline at the given quality and
 * rotation; the tag names both values.
 */
package imaging

import androidx.concurrent.futures.CallbackToFutureAdapter

class TakePictureResolver(val pipeline: ImagePipeline, val jpegQuality: Int, val rotationDegrees: Int) :
    CallbackToFutureAdapter.Resolver<Any?> {

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any {
        completer.set(pipeline.takePicture(jpegQuality, rotationDegrees))
        return "TakePicture[$jpegQuality, $rotationDegrees]"
    }
}
