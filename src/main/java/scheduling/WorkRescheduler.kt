/*
 * Bundles the event store, a scheduler and the guard under which destinations are rescheduled.
 */
package scheduling

import eventstore.EventStore
import sync.SyncGuard
import transport.Destination

class WorkRescheduler(val eventStore: EventStore, val scheduler: Scheduler, val guard: SyncGuard) {

    // The platform's job scheduler.
    fun interface Scheduler {
        fun schedule(destination: Destination)
    }
}
