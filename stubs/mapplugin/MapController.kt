// Stand-in for the map plugin's controller of one map and its method channel.
package mapplugin

import channel.MethodChannel

class MapController {
    @JvmField val channel = MethodChannel()
}
