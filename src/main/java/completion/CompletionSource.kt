/*
 * Records one result and a completed flag, which only complete can set.
 */
package completion

class CompletionSource {
    var completed = false
        private set
    var result: Any? = null
        private set

    fun complete(value: Any?) {
        result = value
        completed = true
    }
}
