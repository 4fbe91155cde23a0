// Stand-in for the injection library's source of the application Context.
package providers

import android.content.Context

class ContextSource(private val context: Context) {
    fun get(): Any = context
}
