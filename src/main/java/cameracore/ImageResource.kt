/*
 * A picture's bytes with its quality and rotation; closing drops the bytes.
 */
package cameracore

// A captured picture.
class ImageResource(var data: ByteArray?, val jpegQuality: Int, val rotationDegrees: Int) {
    fun close() {
        data = null
    }
}
