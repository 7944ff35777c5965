// Stand-in for the obfuscated process lifecycle owner of an outside lifecycle library: b started
// count, c resumed count, d pause sent, e stop sent, g its registry.
package androidx.lifecycle

class w_2 {
    var b = 0
    var c = 0
    var d = false
    var e = false
    val g = Registry()

    class Registry {
        var state = Lifecycle.State.RESUMED
        val events = mutableListOf<Lifecycle.Event>()

        // Moves the lifecycle to the event's target state.
        fun f(event: Lifecycle.Event) {
            events.add(event)
            state = event.targetState
        }
    }
}
