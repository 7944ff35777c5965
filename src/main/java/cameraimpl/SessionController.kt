/*
 * Pairs a device with a capture session, a list of pending requests and a lock object.
 * issueRequests hands a copy of the requests to the session, so later changes to the caller's list
 * don't reach it. release closes the session and returns a future that is already done.
 */
package cameraimpl

import android.hardware.camera2.CameraDevice
import camerabase.CaptureRequestConfig
import com.google.common.util.concurrent.ListenableFuture
import futures.FutureUtils

class SessionController(val device: CameraDevice?) {
    val lock = Any()
    val pendingRequests = mutableListOf<CaptureRequestConfig>()
    val captureSession = CaptureSessionBase()

    fun issueRequests(requests: List<CaptureRequestConfig>) {
        captureSession.issue(requests.toList())
    }

    fun close() {
        captureSession.close()
    }

    fun release(): ListenableFuture<Any?> {
        close()
        return FutureUtils.immediate(null)
    }
}
