package metrics

class HealthMetrics {
    // Dropped-event totals by key and reason.
    val dropped = HashMap<Pair<String, LogEventDropped.Reason>, Long>()

    fun recordDropped(count: Long, reason: LogEventDropped.Reason, key: String) {
        dropped.merge(key to reason, count, Long::plus)
    }
}
