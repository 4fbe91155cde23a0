/*
 * Drives DelegatingAdapter in several roles: location sink, map channel reporter, constructor
 * wrapper, receipt printer client, result-code translator, image trimmer and DTMF character check.
 * Native graphics mode makes Bitmap, Canvas and PNG encoding real under Robolectric, so the
 * trimming tests can read actual pixels. The png helper draws coloured blocks on a background and
 * encodes them, and each trimming test traces a known block through to a page 384 pixels wide.
 * Logs are read from ShadowLog, and a remote failure is faked with a Binder that writes an
 * exception into its reply.
 */
package app.render

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.hardware.camera2.CameraCaptureSession
import android.location.Location
import android.os.Binder
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.widget.TextView
import androidx.camera.core.impl.A_2
import camera.SessionApi28
import channel.ChannelResult
import locationengine.LocationResult
import mapplugin.MapController
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.maplibre.android.location.LocationComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLog
import printer.PrinterHost
import printerservice.PrinterServiceProxy
import printerservice.ReceiptPrinter
import quirks.CaptureQuirk
import quirks.SessionQuirk
import textcompat.TextHelper
import java.io.ByteArrayOutputStream
import java.lang.ref.WeakReference

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeviceTest {
    /**
     * Built with a null target: trimAndScaleImage works from its bytes alone, and isDtmfChar is
     * called on the class.
     */
    private val adapter = DelegatingAdapter(0x1, null)

    @Test
    fun locationGoesToTheComponentWhileItLivesAndErrorsAreLoggedByItsKindOnly() {
        val component = LocationComponent()
        // Holds the component only through a WeakReference, as the cast on target further down
        // shows.
        val located = DelegatingAdapter(component)
        val newest = Location("gps")
        // From a result with several fixes, the component ends up with the last one in the list.
        located.onLocationResult(LocationResult(listOf(Location("gps"), newest)))
        assertSame(newest, component.location)
        val failure = IllegalStateException("no fix")
        located.onLocationError(failure)
        DelegatingAdapter(0xb, MapController()).onLocationError(failure)
        // The failure appears only once under this tag, so only one of the two error calls logs
        // there, and that call attaches the throwable.
        assertEquals(listOf(failure), ShadowLog.getLogsForTag("Mbgl-LocationComponent").map { it.throwable })
        (located.target as WeakReference<*>).clear()
        // With the reference cleared, as after garbage collection, this result is dropped and the
        // component keeps its last location.
        located.onLocationResult(LocationResult(listOf(Location("network"))))
        assertSame(newest, component.location)
    }

    @Test
    fun userLocationIsSentToTheMapChannel() {
        val controller = MapController()
        val located = DelegatingAdapter(0xb, controller)
        // An empty result sends nothing to the channel.
        located.onLocationResult(LocationResult(listOf()))
        assertEquals(0, controller.channel.calls.size)
        located.onLocationResult(LocationResult(listOf(Location("gps").apply {
            latitude = 40.5; longitude = -3.75; speed = 2f; altitude = 650.0; bearing = 90f
            accuracy = 5f; verticalAccuracyMeters = 3f; time = 1234L
        })))
        // There is exactly one call, with no result callback attached.
        val (method, arguments, result) = controller.channel.calls.single()
        assertEquals("map#onUserLocationUpdated", method)
        assertNull(result)
        val user = (arguments as Map<*, *>)["userLocation"] as Map<*, *>
        // The position holds latitude then longitude in a DoubleArray. It is compared separately
        // because arrays inside a map compare by reference.
        assertArrayEquals(doubleArrayOf(40.5, -3.75), user["position"] as DoubleArray, 0.0)
        // The other fields keep their Location types: Float for speed, bearing and the accuracies,
        // Double for altitude and Long for time. Types matter because a boxed 2f does not equal
        // 2.0. accuracy is sent as horizontalAccuracy and verticalAccuracyMeters as
        // verticalAccuracy.
        assertEquals(mapOf("speed" to 2f, "altitude" to 650.0, "bearing" to 90f, "horizontalAccuracy" to 5f,
            "verticalAccuracy" to 3f, "timestamp" to 1234L), user - "position")
    }

    @Test
    fun constructorsWrapTheirTargets() {
        val session = Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl") as CameraCaptureSession
        // The session-and-handler constructor wraps the session in a SessionApi28, and params is
        // expected to be null.
        val wrapper = DelegatingAdapter(session, Handler(Looper.getMainLooper())).target as SessionApi28
        assertSame(session, wrapper.session)
        assertNull(wrapper.params)
        val a2 = A_2()
        // s() hands back the same A_2 that was given at construction.
        assertSame(a2, DelegatingAdapter(0x13, a2).s())
        assertTrue(DelegatingAdapter(0x14).target is SessionQuirk)
        assertTrue(DelegatingAdapter(0x15).target is CaptureQuirk)
        @Suppress("UNCHECKED_CAST")
        val map = DelegatingAdapter(0x16).target as MutableMap<Any?, Any?>
        // The class name is checked as a string because Collections.SynchronizedMap is private;
        // the map starts empty and accepts writes.
        assertEquals("java.util.Collections\$SynchronizedMap", map.javaClass.name)
        assertTrue(map.isEmpty())
        map["key"] = 1
        assertEquals(1, map["key"])
        val view = TextView(RuntimeEnvironment.getApplication())
        // The TextView constructor wraps the view in a TextHelper that holds the same view.
        assertSame(view, (DelegatingAdapter(view).target as TextHelper).view)
    }

    @Test
    fun receiptPrinterGetsTheFeedAndTheBitmapAndRemoteFailuresAreRethrown() {
        val printer = ReceiptPrinter()
        val printing = DelegatingAdapter(PrinterHost(), PrinterServiceProxy(printer))
        // One blue pixel makes the image non-uniform, so a blank bitmap reaching the printer would
        // fail sameAs.
        val bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).apply { setPixel(1, 2, Color.BLUE) }
        printing.onResultSent()
        printing.printBitmap(bitmap)
        // onResultSent feeds exactly five newlines in a single call.
        assertEquals(listOf("\n\n\n\n\n"), printer.fed)
        // sameAs compares size and pixels, so this check holds whether or not the printer received
        // the same object.
        assertTrue(bitmap.sameAs(printer.bitmaps.single()))
        val failing = DelegatingAdapter(PrinterHost(), PrinterServiceProxy(object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // Writing the exception into the reply makes the reading side throw it again.
                reply!!.writeException(IllegalStateException("no paper"))
                return true
            }
        }))
        // Both calls let the remote IllegalStateException through instead of catching it.
        assertThrows(IllegalStateException::class.java) { failing.onResultSent() }
        assertThrows(IllegalStateException::class.java) { failing.printBitmap(bitmap) }
    }

    @Test
    fun resultCodesBecomeSuccessOrError() {
        val results = mutableListOf<String>()
        val reporting = DelegatingAdapter(0x17, object : ChannelResult {
            override fun success(result: Any?) { results += "success $result" }
            override fun error(code: String, message: String?, details: Any?) { results += "error $code $message $details" }
        })
        // No code means success(true), and CameraAccessDenied gives success(false). Only
        // CameraAccessDeniedWithoutPrompt becomes an error, carrying its code and message with
        // null details.
        reporting.onResult(null, null)
        reporting.onResult("CameraAccessDenied", "denied")
        reporting.onResult("CameraAccessDeniedWithoutPrompt", "ask")
        assertEquals(listOf("success true", "success false", "error CameraAccessDeniedWithoutPrompt ask null"), results)
    }

    /** A [width] x [height] PNG of [background] with [blocks] of (left, top, right, bottom, color). */
    private fun png(width: Int, height: Int, background: Int, vararg blocks: IntArray): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(background)
        for (b in blocks) canvas.drawRect(b[0].toFloat(), b[1].toFloat(), b[2].toFloat(), b[3].toFloat(), Paint().apply { color = b[4] })
        // PNG is lossless and ignores the quality of 100, so the decoded pixels equal the drawn
        // ones.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun marginsAreTrimmedAndThePageScaledTo384() {
        // Transparent and white both count as margin. Only the black 100 × 50 block at (50, 20) is
        // kept, and a scale of 3.84 makes it 384 × 192.
        val page = adapter.trimAndScaleImage(png(200, 100, Color.TRANSPARENT,
            intArrayOf(0, 0, 100, 100, Color.WHITE), intArrayOf(50, 20, 150, 70, Color.BLACK)))!!
        assertEquals(listOf(384, 192), listOf(page.width, page.height))
        // Black near both corners and at the centre shows that none of the white or transparent
        // area survived.
        for ((x, y) in listOf(1 to 1, 192 to 96, 382 to 190)) assertEquals(Color.BLACK, page.getPixel(x, y))
        // Wider pages shrink too: the 1600 × 40 black block scales by 0.24 to 384 × 9.6, and the
        // expected 9 shows the fraction is dropped.
        val wide = adapter.trimAndScaleImage(png(1700, 100, Color.WHITE, intArrayOf(50, 30, 1650, 70, Color.BLACK)))!!
        assertEquals(listOf(384, 9), listOf(wide.width, wide.height))
        assertEquals(Color.BLACK, wide.getPixel(192, 4))
    }

    @Test
    fun halfTransparentPixelsAreJudgedOverWhiteAndBlankPagesGiveNull() {
        // Over white, the 25 percent light grey block blends to about 241 and is trimmed as
        // margin. The half-black block blends to about 128 and is kept.
        val page = adapter.trimAndScaleImage(png(100, 50, Color.TRANSPARENT,
            intArrayOf(0, 0, 40, 50, Color.argb(64, 200, 200, 200)), intArrayOf(60, 20, 80, 30, Color.argb(128, 0, 0, 0))))!!
        // Only the 20 × 10 block remains, and a scale of 19.2 makes it 384 × 192. Had the faint
        // block counted, the 80 × 50 area would have given 384 × 240.
        assertEquals(listOf(384, 192), listOf(page.width, page.height))
        // A page with no content, whether white or fully transparent, gives null rather than an
        // empty bitmap.
        assertNull(adapter.trimAndScaleImage(png(30, 20, Color.WHITE)))
        assertNull(adapter.trimAndScaleImage(png(30, 20, Color.TRANSPARENT)))
        // Bytes that don't decode as an image throw IllegalArgumentException instead of giving
        // null.
        assertThrows(IllegalArgumentException::class.java) { adapter.trimAndScaleImage(byteArrayOf(1, 2, 3)) }
    }

    @Test
    fun dtmfCharsAreDigitsHashAndStar() {
        // Of all ASCII codes, only '#', '*' and the ten digits pass; joined in code order they
        // read #*0123456789.
        assertEquals("#*0123456789", (0..0x7f).filter { DelegatingAdapter.isDtmfChar(it) }.map { it.toChar() }.joinToString(""))
    }
}
