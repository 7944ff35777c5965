/*
 * Runs sections one at a time, each while holding the guard's lock.
 */
package sync

class SyncGuard {
    val lock = Any()

    fun runGuarded(section: Section): Any? = synchronized(lock) { section.execute() }

    interface Section {
        fun execute(): Any?
    }
}
