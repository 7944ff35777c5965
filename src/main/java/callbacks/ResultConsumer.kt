package callbacks

import cameracore.CameraLog
import java.util.function.Consumer

// consumerType selects like CallbackAdapter.adapterType; 1 is its only case.
class ResultConsumer(val consumerType: Int) : Consumer<Any?> {
    override fun accept(result: Any?) {
        CameraLog.debug("ResultConsumer", "Surface result: $result")
    }
}
