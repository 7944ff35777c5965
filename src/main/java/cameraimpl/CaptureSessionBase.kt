package cameraimpl

import camerabase.CaptureRequestConfig
import util.Utils

// The capture session on a device: it keeps the requests that it was sent, until it is closed.
class CaptureSessionBase {
    val issued = mutableListOf<CaptureRequestConfig>()
    var closed = false

    fun issue(requests: List<CaptureRequestConfig>) {
        Utils.checkState(!closed, "Session is closed")
        issued.addAll(requests)
    }

    fun close() {
        closed = true
    }
}
