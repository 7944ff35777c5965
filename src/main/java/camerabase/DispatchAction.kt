package camerabase

import scheduling.WorkRescheduler
import sync.SyncGuard

// actionType selects like CallbackAdapter.adapterType; 11 is its only case.
class DispatchAction(val actionType: Int, val rescheduler: WorkRescheduler) : SyncGuard.Section {

    // Schedules one upload for each destination that still holds events.
    override fun execute(): Any? {
        for (destination in rescheduler.eventStore.loadDestinations()) {
            rescheduler.scheduler.schedule(destination)
        }
        return null
    }
}
