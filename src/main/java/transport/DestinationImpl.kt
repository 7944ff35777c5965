/*
 * A data-class destination, so two with the same backend, priority and extras are equal.
 */
package transport

import priority.EventPriority

data class DestinationImpl(val backend: String, override val priority: EventPriority, val extrasValue: String?) :
    Destination() {

    override fun backendName() = backend

    override fun extras() = extrasValue
}
