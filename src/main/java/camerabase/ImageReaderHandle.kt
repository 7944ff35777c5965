/*
 * A handle for image readers, with a listener told which reader has an image.
 */
package camerabase

interface ImageReaderHandle {
    fun interface ImageListener {
        fun onImageAvailable(reader: ImageReaderHandle)
    }
}
