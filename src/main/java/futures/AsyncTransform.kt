package futures

import listenable.ListenableResult

interface AsyncTransform {
    fun apply(input: Any?): ListenableResult
}
