/*
 * A scheduled task reaches a task queue through its owner's runner, which may be null.
 */
package app.tasks

import taskqueue.TaskQueue

class ScheduledTask(val owner: Owner) {

    class Owner(var runner: Runner?)

    class Runner(val handler: TaskQueue)
}
