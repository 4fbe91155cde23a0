// Stand-in for the camera library's quirk registry: the registered quirks, one of each.
package quirks

class SessionQuirk

class CaptureQuirk

class Quirks(private val quirks: List<Any>) {
    /**
     * The registered quirk of [type], or null.
     */
    fun <T> find(type: Class<T>): T? = quirks.firstOrNull(type::isInstance)?.let(type::cast)
}

object QuirkRegistry {
    @JvmField val all = Quirks(listOf(SessionQuirk(), CaptureQuirk()))
}
