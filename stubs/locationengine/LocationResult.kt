// Stand-in for the location engine's result of one update.
package locationengine

import android.location.Location

/**
 * [locations] are in the order they were taken, oldest first.
 */
class LocationResult(val locations: List<Location>) {
    fun lastLocation(): Location? = locations.lastOrNull()
}
