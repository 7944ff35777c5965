package cameraimpl

import android.hardware.camera2.CameraDevice
import camerabase.CaptureRequestConfig
import futures.FutureUtils
import listenable.ListenableResult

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

    fun release(): ListenableResult {
        close()
        return FutureUtils.immediate(null)
    }
}
