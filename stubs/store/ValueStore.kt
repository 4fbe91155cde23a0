// Stand-in for the data store library's store interface.
package store

import flow.ValueFlow

interface ValueStore {
    suspend fun update(transform: suspend (Any?) -> Any?): Any?
    fun asFlow(): ValueFlow
}
