/*
 * Keeps events and their metadata in two SQLite tables and serves them to uploads. loadEvents
 * reads a destination's events, loadDestinations lists each distinct backend, priority and extras
 * triple that still has rows, and recordSuccess deletes events together with their metadata. A
 * destination matches on all three columns, and Config carries the batch size.
 */
package eventstore

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import priority.EventPriority
import transport.Destination
import transport.DestinationImpl

/**
 * A null name gives an in-memory database, as SQLiteOpenHelper does; the schema version is 1.
 */
class EventStore(context: Context?, val config: Config, name: String? = "events.db") :
    SQLiteOpenHelper(context, name, null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, " +
                "priority INTEGER NOT NULL, extras TEXT, payload TEXT NOT NULL)"
        )
        db.execSQL("CREATE TABLE event_metadata (event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    // The oldest events of the destination first, at most limit.
    fun loadEvents(database: SQLiteDatabase, destination: Destination, limit: Int): MutableList<StoredEvent> {
        val events = ArrayList<StoredEvent>()
        // ifnull on the column and ?: on the argument let a null extras match stored NULL or empty
        // values. The priority is compared by ordinal, so VERY_LOW matches rows holding 1.
        database.query(
            "events", arrayOf("_id", "payload"), "backend_name = ? AND priority = ? AND ifnull(extras, '') = ?",
            arrayOf(destination.backendName(), destination.priority.ordinal.toString(), destination.extras() ?: ""),
            null, null, "_id", limit.toString()
        ).use { cursor ->
            while (cursor.moveToNext()) {
                events.add(StoredEventImpl(cursor.getLong(0), destination, EventRecord(cursor.getString(1))))
            }
        }
        return events
    }

    // The destinations that still hold events.
    fun loadDestinations(): List<Destination> {
        val destinations = ArrayList<Destination>()
        readableDatabase.rawQuery("SELECT DISTINCT backend_name, priority, extras FROM events", null).use { cursor ->
            while (cursor.moveToNext()) {
                val priority = EventPriority.values()[cursor.getInt(1)]
                destinations.add(DestinationImpl(cursor.getString(0), priority, cursor.getString(2)))
            }
        }
        return destinations
    }

    // Uploaded events are removed with their metadata.
    fun recordSuccess(events: Iterable<*>) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            for (event in events) {
                val id = arrayOf((event as StoredEvent).id().toString())
                // Metadata rows go first, in the same transaction, so a failure part-way rolls
                // back both tables.
                db.delete("event_metadata", "event_id = ?", id)
                db.delete("events", "_id = ?", id)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    class Config(private val batchSize: Int) {
        fun loadBatchSize() = batchSize
    }

    interface DatabaseFunction {
        fun call(input: Any?): Any?
    }

    data class MetadataEntry(val key: String, val value: String)
}
