/*
 * Runs a screen flash: it parks the completer in the shared pending reference, then asks the
 * screen to flash and resolves the completer with null once the screen reports it is lit.
 */
package camerabase

import androidx.concurrent.futures.CallbackToFutureAdapter
import cameraimpl.StillCaptureFlow
import java.util.concurrent.atomic.AtomicReference

// taskType selects like CallbackAdapter.adapterType; 13 is its only case.
class DispatchTask(
    val flashTask: StillCaptureFlow.ScreenFlashTask,
    val pending: AtomicReference<*>,
    val completer: CallbackToFutureAdapter.Completer<Any?>,
    val taskType: Int
) : Runnable {

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        (pending as AtomicReference<Any?>).set(completer)
        // The completer is parked before flash is called, so pending already holds it even if the
        // screen calls back at once.
        flashTask.screen.flash { completer.set(null) }
    }
}
