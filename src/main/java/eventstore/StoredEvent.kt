/*
 * A stored event pairs its database id and destination with an EventRecord of payload and
 * metadata. The Builder starts from a copy of the record's metadata, so adding entries leaves the
 * original record unchanged.
 */
package eventstore

import transport.Destination

interface StoredEvent {
    fun id(): Long

    fun destination(): Destination

    fun event(): EventRecord
}

data class StoredEventImpl(val id: Long, val destination: Destination, val record: EventRecord) : StoredEvent {
    override fun id() = id

    override fun destination() = destination

    override fun event() = record
}

data class EventRecord(val payload: String, val metadata: Map<String, String> = emptyMap()) {

    fun toBuilder() = Builder(payload, metadata.toMutableMap())

    class Builder(private val payload: String, private val metadata: MutableMap<String, String>) {
        fun addMetadata(key: String, value: String): Builder {
            // A repeated key replaces the earlier value.
            metadata[key] = value
            return this
        }

        fun build() = EventRecord(payload, metadata)
    }
}
