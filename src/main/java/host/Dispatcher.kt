/*
 * A pending task holds a runnable waiting to run, or null when there is none.
 */
package host

class Dispatcher {
    class PendingTask(var pendingRunnable: Runnable?)
}
