// Stand-in for the flow library's forwarding collector.
package collectors

import flow.ValueCollector

/**
 * Passes each value on to [downstream]; kind 0x1, the only one made, forwards it unchanged.
 */
class ForwardingCollector(private val kind: Int, private val downstream: ValueCollector) : ValueCollector {
    override suspend fun emit(value: Any?) {
        downstream.emit(value)
    }
}
