package tracing

object TraceHelper {
    var level = 0
}
