/*
 * Opens one camera through the system camera manager and tracks its state. openCameraDevice opens
 * only when the manager lists the id, and forceOpenCameraDevice opens in any case. The open
 * callback stores the device and moves to OPENED; on an error or a disconnect it closes the
 * device, records the error in the reopen monitor and moves to REOPENING. refreshSession replaces
 * the session with one for the current device. Callbacks arrive on a main-looper handler, so
 * device and state change on the main thread.
 */
package cameraimpl

import android.content.Context
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.os.Handler
import android.os.Looper

class CameraController(context: Context, val cameraId: String) {

    enum class State { PENDING_OPEN, OPENING, OPENING_WITH_ERROR, OPENED, REOPENING, REOPENING_QUIRK }

    private val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
    val reopenMonitor = ReopenMonitor(this)
    var state = State.PENDING_OPEN
    var device: CameraDevice? = null
    var session: SessionController? = null

    // The open waits in PENDING_OPEN while the manager does not list the camera.
    fun openCameraDevice(fromReopen: Boolean) {
        if (cameraId in manager.cameraIdList) {
            forceOpenCameraDevice(fromReopen)
        } else {
            state = State.PENDING_OPEN
        }
    }

    // A reopen stays in its REOPENING state until the device opens.
    fun forceOpenCameraDevice(fromReopen: Boolean) {
        if (!fromReopen) {
            state = State.OPENING
        }
        manager.openCamera(cameraId, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                device = camera
                state = State.OPENED
            }

            override fun onDisconnected(camera: CameraDevice) {
                // A disconnect is handled as an error with code 0, so lastError becomes 0 and
                // shouldForceReopen then returns false.
                onError(camera, 0)
            }

            override fun onError(camera: CameraDevice, error: Int) {
                camera.close()
                device = null
                reopenMonitor.lastError = error
                state = State.REOPENING
            }
        }, Handler(Looper.getMainLooper()))
    }

    fun refreshSession() {
        session?.close()
        // The new session takes the device as it stands, which is null before an open or after an
        // error.
        session = SessionController(device)
    }

    class PendingOpenTask(val owner: CameraController)

    class SessionRefreshTask(val owner: CameraController)

    class ReopenMonitor(val owner: CameraController) {
        var lastError = 0

        // A camera taken by another client is opened again without waiting for it to be listed.
        fun shouldForceReopen() = lastError == CameraDevice.StateCallback.ERROR_CAMERA_IN_USE

        class ReopenTask(val parent: ReopenMonitor) {
            var cancelled = false
        }
    }
}
