/*
 * Holds the event store and health metrics that an upload works with.
 */
package scheduling

import eventstore.EventStore
import metrics.HealthMetrics

class UploadTask(val eventStore: EventStore, val healthMetrics: HealthMetrics)
