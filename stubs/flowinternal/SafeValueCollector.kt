// Stand-in for the flow library's safe collector, which guards a flow block's emits.
package flowinternal

import flow.ValueCollector
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext

/**
 * Passes values on to [collector]. An emit from another coroutine context than [context], or any
 * emit after [release], throws IllegalStateException.
 */
class SafeValueCollector(private val collector: ValueCollector, private val context: CoroutineContext) : ValueCollector {
    private var released = false

    override suspend fun emit(value: Any?) {
        check(!released) { "Flow collector was released: emit is not allowed after the flow block ended" }
        check(coroutineContext == context) { "Flow invariant is violated: emit from another coroutine context" }
        collector.emit(value)
    }

    fun release() {
        released = true
    }
}
