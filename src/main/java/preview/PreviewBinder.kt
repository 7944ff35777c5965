package preview

import android.graphics.SurfaceTexture
import cameracore.PreviewUseCase

class PreviewBinder(var previewOutput: PreviewUseCase?, var analysisOutput: Any?, var textureEntry: TextureEntry?) {

    // The texture that the host registered for the preview.
    class TextureEntry(private val texture: SurfaceTexture) {
        fun surfaceTexture() = texture
    }
}
