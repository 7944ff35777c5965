/*
 * Holds another ImageReaderHandle in reader while being a handle itself.
 */
package app.tasks

import camerabase.ImageReaderHandle

class ForwardingImageReader(val reader: ImageReaderHandle) : ImageReaderHandle
