// Stand-in for the camera library's pre-API-28 capture session wrapper.
package compat

import android.hardware.camera2.CameraCaptureSession

import camera.HandlerParams
import flow.ValueCollector
import flow.ValueFlow

/**
 * Collecting it emits the session it wraps.
 */
open class LegacySession(val session: CameraCaptureSession, val params: HandlerParams?) : ValueFlow {
    override suspend fun collectValues(collector: ValueCollector) {
        collector.emit(session)
    }
}
