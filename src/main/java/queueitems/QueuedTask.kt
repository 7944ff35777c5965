/*
 * Wraps the runnable that a task queue runs.
 */
package queueitems

class QueuedTask(val runnable: Runnable)
