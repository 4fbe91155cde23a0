// Stand-in for the flow library's collector and flow.
package flow

interface ValueCollector {
    suspend fun emit(value: Any?)
}

interface ValueFlow {
    suspend fun collectValues(collector: ValueCollector)
}
