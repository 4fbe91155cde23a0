// Stand-in for MapLibre's location component, which keeps the location it is given.
package org.maplibre.android.location

import android.location.Location

class LocationComponent {
    @JvmField var location: Location? = null

    fun updateLocation(location: Location?, fromLastLocation: Boolean) {
        this.location = location
    }
}
