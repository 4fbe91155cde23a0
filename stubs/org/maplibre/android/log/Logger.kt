// Stand-in for MapLibre's Logger (served only as an AAR): passes to android.util.Log.
package org.maplibre.android.log

import android.util.Log

object Logger {
    @JvmStatic
    fun e(tag: String, msg: String, tr: Throwable) {
        // Always goes to Log, unlike MapLibre's Logger, which first checks its set verbosity and
        // its set logger.
        Log.e(tag, msg, tr)
    }
}
