/*
 * A queue of pending tasks with at most one active; flush runs TaskRunnable 23 on it.
 */
package taskqueue

import app.tasks.TaskRunnable
import queueitems.QueuedTask

class TaskQueue {
    val pending = mutableListOf<QueuedTask>()
    var activeTask: QueuedTask? = null

    fun flush() {
        TaskRunnable(23, this).run()
    }
}
