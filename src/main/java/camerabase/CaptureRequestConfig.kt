package camerabase

class CaptureRequestConfig(values: Map<String, Any?>) {
    val options = Options(values)

    class Options(private val values: Map<String, Any?>) {
        // A key that is present returns its value even when that is null.
        fun retrieve(key: String): Any? {
            if (!values.containsKey(key)) {
                throw IllegalArgumentException("Option does not exist: $key")
            }
            return values[key]
        }
    }

    companion object {
        const val OPTION_JPEG_QUALITY = "captureConfig.jpegQuality"
        const val OPTION_ROTATION = "captureConfig.rotation"
    }
}
