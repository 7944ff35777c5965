/*
 * A destination is a backend name, a priority and optional extras; the builder starts from DEFAULT
 * priority and null extras and builds a DestinationImpl.
 */
package transport

import priority.EventPriority

abstract class Destination {
    abstract val priority: EventPriority

    abstract fun backendName(): String

    abstract fun extras(): String?

    class Builder {
        private var backendName = ""
        var priority = EventPriority.DEFAULT
        var extras: String? = null

        fun setBackendName(name: String): Builder {
            backendName = name
            return this
        }

        fun build() = DestinationImpl(backendName, priority, extras)
    }

    companion object {
        fun builder() = Builder()
    }
}
