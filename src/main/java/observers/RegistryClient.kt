/*
 * A client of a registry with an optional key set and a count of refreshes.
 */
package observers

class RegistryClient(val registry: ObserverRegistry, val keys: Set<ObserverRegistry.Key>?) {
    var refreshCount = 0

    fun refresh() {
        refreshCount++
    }
}
