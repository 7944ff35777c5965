package host

import app.tasks.TaskRunnable

class HostController(val pendingTask: Dispatcher.PendingTask) {
    companion object {
        // Runs the controller's pending work once.
        fun dispatch(controller: HostController) {
            TaskRunnable(16, controller.pendingTask).run()
        }
    }
}
