// Stand-in for MapLibre's minified location component, which keeps the location it is given.
package org.maplibre.android.location

import android.location.Location

class t_2 {
    @JvmField var location: Location? = null

    fun q(location: Location?, fromLastLocation: Boolean) {
        this.location = location
    }
}
