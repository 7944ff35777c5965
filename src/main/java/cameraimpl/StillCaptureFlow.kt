package cameraimpl

import java.util.concurrent.ScheduledExecutorService

class StillCaptureFlow {

    class CaptureStep(val callback: Callback) {
        fun interface Callback {
            fun onComplete()
        }
    }

    class ScreenFlashTask(val executor: ScheduledExecutorService, val screen: Screen)

    // The app's UI that lights up for a flash.
    fun interface Screen {
        fun flash(onLit: Runnable)
    }
}
