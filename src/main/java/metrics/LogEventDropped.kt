/*
 * Lists the reasons for which an event can be counted as dropped.
 */
package metrics

class LogEventDropped {
    enum class Reason { INVALID_PAYLOD }
}
