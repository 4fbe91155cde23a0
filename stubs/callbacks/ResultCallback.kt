// Stand-in for the location engine's result callback.
package callbacks

import locationengine.LocationResult

interface ResultCallback {
    fun onLocationResult(result: LocationResult)
    fun onLocationError(e: Exception)
}
