// Stand-in for the data store itself: a ValueStore kept in memory.
package store

import flow.ValueCollector
import flow.ValueFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Applies one update at a time to the value it holds, keeps the result and returns it; its flow
 * emits the value held when it is collected.
 */
class MemoryStore(@Volatile private var value: Any?) : ValueStore {
    private val mutex = Mutex()

    override suspend fun update(transform: suspend (Any?) -> Any?): Any? =
        mutex.withLock {
            value = transform(value)
            value
        }

    override fun asFlow(): ValueFlow = object : ValueFlow {
        override suspend fun collectValues(collector: ValueCollector) {
            collector.emit(value)
        }
    }
}
