// Stand-in for the camera library's API 28+ session wrapper and its handler holder.
package camera

import android.hardware.camera2.CameraCaptureSession
import android.os.Handler

import compat.LegacySession

class SessionApi28(session: CameraCaptureSession, params: HandlerParams?) : LegacySession(session, params)

class HandlerParams(val handler: Handler)
