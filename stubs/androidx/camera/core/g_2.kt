// Stand-in for an obfuscated image reader of an outside camera library: only its type is used.
package androidx.camera.core

import camerabase.ImageReaderHandle

class g_2 : ImageReaderHandle
