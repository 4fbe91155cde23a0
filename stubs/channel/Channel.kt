// Stand-in for the plugin host's method channel to the map's Dart side, and a call's result.
package channel

interface ChannelResult {
    fun success(result: Any?)
    fun error(code: String, message: String?, details: Any?)
}

/**
 * Keeps each call in order, as (method, arguments, result), where the Dart side reads it.
 */
class MethodChannel {
    val calls = mutableListOf<Triple<String, Any?, ChannelResult?>>()

    /**
     * Only records the call; a real method channel sends it on to the other side.
     */
    fun send(method: String, arguments: Any?, result: ChannelResult?) {
        calls.add(Triple(method, arguments, result))
    }
}
