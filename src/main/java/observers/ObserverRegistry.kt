/*
 * Maps keys to observer entries beside a lock object; notifyEntry runs an entry's observer on the
 * caller's thread.
 */
package observers

class ObserverRegistry {
    val lock = Any()
    val entries = HashMap<Key, ObserverEntry>()

    fun notifyEntry(entry: ObserverEntry) {
        entry.observer.run()
    }

    data class Key(val name: String)
}
