/*
 * Reads the camera ids from the system camera service into the runtime, logs the time since
 * startTime with the attempt number, and resolves the completer with null; any exception fails the
 * completer instead.
 */
package cameracore

import android.content.Context
import android.hardware.camera2.CameraManager
import android.os.SystemClock
import androidx.concurrent.futures.CallbackToFutureAdapter
import java.util.concurrent.Executor

class InitTask(
    val runtime: CameraRuntime,
    val context: Context,
    val executor: Executor,
    val attempt: Int,
    val completer: CallbackToFutureAdapter.Completer<Any?>,
    val startTime: Long
) : Runnable {

    override fun run() {
        try {
            val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            runtime.cameraIds = manager.cameraIdList.toList()
            // startTime must come from SystemClock.elapsedRealtime as well, or the difference
            // means nothing; a start at 1000 and a run at 1250 logs 250 ms.
            val elapsed = SystemClock.elapsedRealtime() - startTime
            CameraLog.debug("CameraRuntime", "Initialized in $elapsed ms, attempt $attempt")
            completer.set(null)
        } catch (e: Exception) {
            completer.setException(e)
        }
    }
}
