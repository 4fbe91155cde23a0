/*
 * Routes calls from many unrelated callback, builder and source interfaces to one delegate object,
 * `target`, and `kind` selects the behaviour. Each method casts `target` to the type it needs, so
 * calling a method that does not fit the current `target` ends in a ClassCastException. Methods
 * that share an interface, such as the menu, location and flow callbacks, branch on `kind`. The
 * secondary constructors fix the pairing of `kind` and `target`. The `RawCode` getters copy raw
 * scan fields into `codefields` value objects, and the printer methods marshal parcels to a remote
 * binder.
 */
package app.render

import android.content.ClipData
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.view.ContentInfo
import android.view.MenuItem
import android.view.Window
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.camera.core.impl.A_2
import androidx.camera.core.impl.U_2

import java.lang.ref.WeakReference
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.concurrent.CountDownLatch
import kotlin.coroutines.coroutineContext

import callbacks.ResultCallback
import camera.HandlerParams
import camera.SessionApi28
import channel.ChannelResult
import codefields.BoxInfo
import codefields.DetailsInfo
import codefields.EntryInfo
import codefields.LinesInfo
import codefields.TextInfo
import codesource.CodeSource
import collection.SmallMap
import collectors.ForwardingCollector
import compat.LegacySession
import contentapi.ContentApi
import contentcompat.ContentBuilder
import contentcompat.ContentPayload
import contentplatform.PlatformContent
import crypto.ProviderEngine
import crypto.ProviderPolicy
import dates.DateValue
import flow.ValueCollector
import flow.ValueFlow
import flowinternal.SafeValueCollector
import inject.ObjectProvider
import links.LinkInfo
import locationengine.LocationResult
import mapplugin.MapController
import menu.CascadingPopup
import menu.MenuCallback
import menu.MenuItemModel
import menu.MenuModel
import menu.PresenterCallback
import printer.PrinterHost
import printerservice.PrinterService
import printerservice.PrinterServiceProxy
import providers.ContextSource
import quirks.CaptureQuirk
import quirks.QuirkRegistry
import quirks.SessionQuirk
import scandata.HoverAction
import scandata.RawCode
import store.ValueStore
import tasks.CompletionListener
import tasks.TaskHandle
import textcompat.TextHelper
import viewport.ViewportInfo
import widget.CodeRecord
import widget.HoverListener

import org.maplibre.android.location.LocationComponent
import org.maplibre.android.log.Logger

/**
 * Adapter whose behaviour is selected by [kind]; [target] holds the object each kind delegates to.
 */
class DelegatingAdapter(val kind: Int, @JvmField val target: Any?) : PresenterCallback, ContentBuilder,
    HoverListener, ObjectProvider, MenuCallback, ValueFlow, ResultCallback, CompletionListener, ValueStore,
    CodeSource, ProviderPolicy, U_2 {

    /**
     * Only kinds 0x14 and 0x15 look a quirk up in `QuirkRegistry.all`. Every other kind gets an
     * empty synchronized `SmallMap` as `target`.
     */
    constructor(kind: Int) : this(
        kind,
        when (kind) {
            0x14 -> QuirkRegistry.all.find(SessionQuirk::class.java)
            0x15 -> QuirkRegistry.all.find(CaptureQuirk::class.java)
            else -> Collections.synchronizedMap(SmallMap<Any?, Any?>(0x0))
        }
    )

    /**
     * Passes the menu to the host window's callback when one is set, and reports the menu as
     * opened even when there is no callback.
     */
    override fun onMenuOpened(menu: MenuModel): Boolean {
        val callback: Window.Callback? = (target as MenuWindowHost).window.callback
        callback?.onMenuOpened(0x6c, menu)
        return true
    }

    override fun onCloseMenu(menu: MenuModel, closeAll: Boolean) {
        (target as MenuWindowHost).closePanel(menu)
    }

    override fun setLinkUri(uri: Uri?) {
        ContentApi.setLinkUri(target as ContentInfo.Builder, uri)
    }

    override fun getPoints(): Array<Point>? = (target as RawCode).points

    /**
     * Removes everything posted with `menu` as its token, which cancels a pending `HoverAction`
     * that `onMenuItemHovered` queued for this menu.
     */
    override fun onMenuClosed(menu: MenuModel?, item: MenuItem?) {
        (target as CascadingPopup).handler.removeCallbacksAndMessages(menu)
    }

    /**
     * Finds the hovered menu in the showing list and schedules a `HoverAction` 200 ms later for
     * the menu cascaded after it. Nothing is scheduled if the menu is not showing.
     */
    override fun onMenuItemHovered(menu: MenuModel, item: MenuItemModel?) {
        val popup = target as CascadingPopup
        val handler = popup.handler
        // A null token clears every pending message on the handler, so only the latest hover can
        // fire.
        handler.removeCallbacksAndMessages(null)
        val showing = popup.showingMenus
        val size = showing.size
        var index = 0
        // This is a linear search by identity rather than equality. When it finds no match,
        // `index` becomes -1.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menu === showing[index].menu) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        // The entry after the hovered one is the submenu it opened. If the hovered menu is the
        // last showing one, `next` is null.
        index++
        val next = if (index < showing.size) showing[index] else null
        // Posting with `menu` as the token lets `onMenuClosed(menu, …)` cancel this action before
        // the 200 ms pass.
        handler.postAtTime(HoverAction(this, next, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Returns null when the scan has no document. Otherwise it builds a record in which null list
     * elements are dropped, and null arrays become empty lists.
     */
    override fun getDocument(): CodeRecord? {
        val raw = (target as RawCode).document ?: return null
        var name: CodeRecord? = null
        val names = raw.names
        if (names != null) name = CodeRecord(names.formatted, names.pronunciation, names.prefix, names.first, names.middle, names.last, names.suffix)
        val texts = raw.texts
        val textList = ArrayList<TextInfo>()
        if (texts != null) for (n in texts) if (n != null) textList.add(TextInfo(n.type, n.text))
        val boxes = raw.boxes
        val boxList = ArrayList<BoxInfo>()
        if (boxes != null) for (n in boxes) if (n != null) boxList.add(BoxInfo(n.type, n.address, n.subject, n.body))
        val links = raw.links
        // When the scan carries no links, a fresh empty list is used, so the record never holds a
        // null link list.
        val linkList: List<String> = if (links != null) links.asList() else ArrayList<String>()
        val lines = raw.lines
        val linesList = ArrayList<LinesInfo>()
        if (lines != null) for (d in lines) if (d != null) linesList.add(LinesInfo(d.type, d.lines))
        return CodeRecord(name, raw.organization, raw.title, textList, boxList, linkList, linesList)
    }

    /**
     * Kind 0x6 forwards the dismissal to the ActionMenuView's own callback. Every other kind
     * treats `target` as a Toolbar.
     */
    override fun onMenuDismissed(menu: MenuModel) {
        when (kind) {
            0x6 -> {
                val actionMenuView = target as ActionMenuView
                val callback = actionMenuView.menuCallback
                callback?.onMenuDismissed(menu)
            }
            else -> {
                val toolbar = target as Toolbar
                val presenter = toolbar.menuView.presenter
                // Providers re-prepare the menu only when the toolbar's overflow is not showing,
                // or when there is no presenter.
                if (presenter == null || !presenter.isOverflowShowing()) {
                    val iterator = toolbar.menuHostHelper.providers.iterator()
                    while (iterator.hasNext()) {
                        // Each registered menu provider prepares the menu.
                        iterator.next().onPrepareMenu(menu)
                    }
                }
            }
        }
    }

    override fun setFlags(flags: Int) {
        ContentApi.setFlags(target as ContentInfo.Builder, flags)
    }

    /**
     * Returns null when the scan has no box, and otherwise copies its four fields into a new
     * BoxInfo.
     */
    override fun getBox(): BoxInfo? {
        val box = (target as RawCode).box ?: return null
        return BoxInfo(box.type, box.address, box.subject, box.body)
    }

    override fun getEntry(): EntryInfo? {
        val entry = (target as RawCode).entry
        if (entry != null) {
            return EntryInfo(entry.x, entry.y)
        }
        return null
    }

    override fun getMessage(): LinkInfo? {
        val message = (target as RawCode).message
        if (message != null) {
            return LinkInfo(message.body, message.sender, false)
        }
        return null
    }

    override fun getUrl(): LinkInfo? {
        val url = (target as RawCode).url
        if (url != null) {
            return LinkInfo(url.title, url.link, false)
        }
        return null
    }

    override fun getData(): ByteArray? = (target as RawCode).data

    override fun setExtras(bundle: Bundle?) {
        ContentApi.setExtras(target as ContentInfo.Builder, bundle)
    }

    override fun getOrientation(): Int = (target as RawCode).orientation

    override fun getFormat(): Int = (target as RawCode).format

    /**
     * Runs the update on the delegate ValueStore, which passes each value through `transform` and
     * returns the delegate's result.
     */
    override suspend fun update(transform: suspend (Any?) -> Any?): Any? =
        (target as ValueStore).update { transform(it) }

    override fun getViewport(): ViewportInfo? {
        val viewport = (target as RawCode).viewport
        return if (viewport == null) null else ViewportInfo(viewport.name, viewport.key, viewport.mode)
    }

    override fun asFlow(): ValueFlow =
        (target as ValueStore).asFlow()

    /**
     * Tries the named security providers in a fixed order and skips any that are not installed.
     * The first provider for which the engine succeeds wins.
     */
    @Throws(GeneralSecurityException::class)
    override fun createWithProvider(algorithm: String): Any? {
        val sCustomProviders = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val sCustomProviderList = ArrayList<Provider>()
        for (i in sCustomProviders.indices) {
            val p = Security.getProvider(sCustomProviders[i])
            if (p != null) sCustomProviderList.add(p)
        }
        var error: Exception? = null
        // Only the first failure is kept, so it becomes the cause of the final exception.
        for (provider in sCustomProviderList) {
            try {
                return (target as ProviderEngine).create(algorithm, provider)
            } catch (e: Exception) {
                if (error == null) error = e
            }
        }
        // If none of the providers is installed, the loop never runs and the cause is null.
        throw GeneralSecurityException("No good Provider found.", error)
    }

    /**
     * Returns the smallest rectangle that holds all corner points, or null when there are none.
     * For example, points (2,5) and (8,1) give Rect(2,1,8,5). The right and bottom edges are the
     * maximum coordinates themselves, not one past them.
     */
    override fun getBoundingRect(): Rect? {
        val vertices = (target as RawCode).points ?: return null
        var minX = Int.MAX_VALUE
        var maxX = Int.MIN_VALUE
        var minY = Int.MAX_VALUE
        var maxY = Int.MIN_VALUE
        for (vertex in vertices) {
            minX = Math.min(minX, vertex.x)
            maxX = Math.max(maxX, vertex.x)
            minY = Math.min(minY, vertex.y)
            maxY = Math.max(maxY, vertex.y)
        }
        return Rect(minX, minY, maxX, maxY)
    }

    /**
     * Kind 0x6 offers the item to each menu provider of the Toolbar that owns the ActionMenuView's
     * click listener. With no listener, it returns false.
     */
    override fun onMenuItemSelected(menu: MenuModel, item: MenuItem?): Boolean {
        when (kind) {
            0x6 -> {
                val actionMenuView = target as ActionMenuView
                val listener = actionMenuView.itemClickListener
                if (listener != null) {
                    val toolbar = (listener as ToolbarMenuListener).owner
                    val iterator = toolbar.menuHostHelper.providers.iterator()
                    while (iterator.hasNext()) {
                        // The first registered menu provider that handles the item ends the search.
                        if (iterator.next().onMenuItemSelected(item)) return true
                    }
                }
                return false
            }
            else -> {
                // The cast fails fast if `target` is not a Toolbar. This kind never claims the
                // item.
                target as Toolbar
                return false
            }
        }
    }

    override fun getTitle(): String? = (target as RawCode).title

    override fun getDetails(): DetailsInfo? {
        val details = (target as RawCode).details ?: return null
        return DetailsInfo(
            details.documentType, details.firstName, details.middleName, details.lastName,
            details.gender, details.street, details.city, details.state, details.zip,
            details.licenseNumber, details.issueDate, details.expiryDate, details.birthDate,
            details.issuingCountry
        )
    }

    /**
     * Releases one count on the latch, so a thread waiting on it wakes when the count reaches
     * zero.
     */
    override fun onCompletion(task: TaskHandle) {
        (target as CountDownLatch).countDown()
    }

    private fun ignoreError(e: Exception) {
        // NOP
    }

    override fun getTextInfo(): TextInfo? {
        val info = (target as RawCode).textInfo ?: return null
        return TextInfo(info.type, info.text)
    }

    /**
     * Builds the platform ContentInfo and wraps it in the compat payload type.
     */
    override fun build(): ContentPayload =
        ContentPayload(PlatformContent((target as ContentInfo.Builder).build()))

    /**
     * Returns the package name of the Context the ContextSource supplies. A null package name is
     * reported as a NullPointerException.
     */
    override fun get(): Any {
        val packageName = ((target as ContextSource).get() as Context).packageName
            ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
        return packageName
    }

    /**
     * Only kind 0xa logs the failure. Every other kind ignores it.
     */
    override fun onLocationError(e: Exception) {
        when (kind) {
            0xa -> Logger.e("Mbgl-LocationComponent", "Failed to obtain last location update", e)
            else -> return
        }
    }

    /**
     * Kind 0xa pushes the last location into the weakly held LocationComponent. Other kinds turn
     * the location into a map and send it over the map channel.
     */
    override fun onLocationResult(result: LocationResult) {
        when (kind) {
            0xa -> {
                // If the component has been garbage-collected, the reference yields null and the
                // update is skipped.
                val component = (target as WeakReference<*>).get() as LocationComponent?
                component?.updateLocation(result.lastLocation(), true)
            }
            else -> {
                val controller = target as MapController
                val location: Location? = result.lastLocation()
                if (location != null) {
                    val map = HashMap<String, Any?>(6)
                    map["position"] = doubleArrayOf(location.latitude, location.longitude)
                    map["speed"] = location.speed
                    map["altitude"] = location.altitude
                    map["bearing"] = location.bearing
                    map["horizontalAccuracy"] = location.accuracy
                    // Vertical accuracy is read only on API 26 and higher, so older devices send
                    // the map without that key.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        map["verticalAccuracy"] = location.verticalAccuracyMeters
                    }
                    map["timestamp"] = location.time
                    val arguments = HashMap<String, Any?>(1)
                    arguments["userLocation"] = map
                    // The location map is nested under "userLocation", and the call passes no
                    // result callback.
                    controller.channel.send("map#onUserLocationUpdated", arguments, null)
                }
            }
        }
    }

    override fun getName(): String? = (target as RawCode).name

    /**
     * Maps the scan's event fields into a CodeRecord. A missing start or end date becomes null
     * instead of a DateValue.
     */
    override fun getAddress(): CodeRecord? {
        val event = (target as RawCode).event ?: return null
        val start = event.start
        val end = event.end
        return CodeRecord(event.summary, event.description, event.location, event.organizer, event.status,
            if (start == null) null else DateValue(2, start.rawValue),
            if (end == null) null else DateValue(2, end.rawValue))
    }

    /**
     * Kind 0x8 forwards collection to a LegacySession through a ForwardingCollector. Other kinds
     * run the stored suspend block against a collector bound to the caller's coroutine context.
     */
    override suspend fun collectValues(collector: ValueCollector) {
        when (kind) {
            0x8 -> (target as LegacySession).collectValues(ForwardingCollector(0x1, collector))
            else -> {
                // The wrapper captures the current coroutine context, so it is tied to the
                // coroutine that is collecting.
                val safeCollector = SafeValueCollector(collector, coroutineContext)
                try {
                    @Suppress("UNCHECKED_CAST")
                    val block = target as suspend (ValueCollector) -> Unit
                    block(safeCollector)
                } finally {
                    // The release runs even when the block throws or is cancelled.
                    safeCollector.release()
                }
            }
        }
    }

    /**
     * On API 28 and higher the session is wrapped in SessionApi28 with a null second argument.
     * Older versions use LegacySession, which takes the handler.
     */
    constructor(session: CameraCaptureSession, handler: Handler) : this(
        0xf,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) SessionApi28(session, null)
        else LegacySession(session, HandlerParams(handler))
    )

    constructor(view: TextView) : this(0x12, TextHelper(view))

    constructor(host: PrinterHost, service: PrinterService) : this(0x16, service)

    constructor(block: suspend (ValueCollector) -> Unit) : this(0x18, block)

    override fun s(): A_2 = target as A_2

    constructor(data: ClipData, flags: Int) : this(0x1, ContentApi.createBuilder(data, flags))

    /**
     * Holding the component only weakly means this adapter does not keep it alive. Location
     * callbacks after collection do nothing.
     */
    constructor(component: LocationComponent) : this(0xa, WeakReference(component))

    companion object {
        // Returns true for the ASCII digits '0' to '9', '#' and '*'.
        @JvmStatic
        fun isDtmfChar(c: Int): Boolean =
            c in 0x30..0x39 || c == 0x23 || c == 0x2a
    }

    /**
     * Sends five newline characters to the remote printer interface in transaction 0x3 and waits
     * for the reply.
     */
    @Throws(RemoteException::class)
    fun onResultSent() {
        val service = target as PrinterServiceProxy
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        // The interface token must be written first. Both parcels are recycled in `finally`, even
        // if the transaction throws.
        try {
            data.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface")
            data.writeString("\n\n\n\n\n")
            service.remote.transact(0x3, data, reply, 0)
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    /**
     * Writes the flag 1, then the bitmap, and sends them in transaction 0x4. The remote side must
     * read them in this same order.
     */
    @Throws(RemoteException::class)
    fun printBitmap(bitmap: Bitmap) {
        val service = target as PrinterServiceProxy
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken("recieptservice.com.recieptservice.PrinterInterface")
            data.writeInt(0x1)
            bitmap.writeToParcel(data, 0)
            service.remote.transact(0x4, data, reply, 0)
            reply.readException()
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    /**
     * A null error code reports success as true, and "CameraAccessDenied" reports success as
     * false. Any other code is passed on as a channel error with its message.
     */
    fun onResult(errorCode: String?, errorMessage: String?) {
        val result = target as ChannelResult
        if (errorCode == null) {
            result.success(true)
            return
        }
        if (errorCode == "CameraAccessDenied") {
            result.success(false)
            return
        }
        result.error(errorCode, errorMessage, null)
    }

    /**
     * Decodes an image, crops away the near-white border, and redraws the content on a 384 px wide
     * white bitmap that keeps the crop's aspect ratio. Returns null when no pixel is non-white.
     */
    fun trimAndScaleImage(png: ByteArray): Bitmap? {
        // An undecodable byte array throws IllegalArgumentException instead of returning null.
        val decoded = BitmapFactory.decodeByteArray(png, 0x0, png.size)
            ?: throw IllegalArgumentException("Página ilegible")

        // Bounds of the pixels that are not (near) white, or null when there are none.
        fun trimEmptySpace(bitmap: Bitmap): IntArray? {
            val width = bitmap.width
            val height = bitmap.height
            // Holds one row at a time, so memory for pixels grows with the width only, not the
            // whole image.
            val pixels = IntArray(width)

            var minX = width
            var minY = height
            var maxX = -1
            var maxY = -1

            for (y in 0 until height) {
                bitmap.getPixels(pixels, 0, width, 0, y, width, 1)
                for (x in 0 until width) {
                    val color = pixels[x]
                    val a = color ushr 24
                    // Fully transparent pixels never count as content.
                    if (a == 0) continue

                    val r = color shr 16 and 0xFF
                    val g = color shr 8 and 0xFF
                    val b = color and 0xFF

                    // Opaque pixels count as white when every channel is above 239. Translucent
                    // ones are first blended over white. For example, r=200 at a=64 gives (200·64
                    // + 191·255)/255 = 241, so that pixel counts as white.
                    val blanco = if (a == 0xFF) {
                        r > 0xEF && g > 0xEF && b > 0xEF
                    } else {
                        val rE = (r * a + (0xFF - a) * 0xFF) / 0xFF
                        val gE = (g * a + (0xFF - a) * 0xFF) / 0xFF
                        val bE = (b * a + (0xFF - a) * 0xFF) / 0xFF
                        rE > 0xEF && gE > 0xEF && bE > 0xEF
                    }

                    if (!blanco) {
                        if (x < minX) minX = x
                        if (x > maxX) maxX = x
                        if (y < minY) minY = y
                        if (y > maxY) maxY = y
                    }
                }
            }

            // `maxX` stays -1 only when no pixel was content.
            if (maxX < 0) return null
            // The result is x, y, width and height. For example, content from x=10 to x=20 gives a
            // width of 11.
            return intArrayOf(minX, minY, maxX - minX + 1, maxY - minY + 1)
        }

        try {
            // This return still passes through `finally`, so `decoded` is recycled.
            val crop = trimEmptySpace(decoded) ?: return null
            val cropX = crop[0x0]
            val cropY = crop[0x1]
            val cropW = crop[0x2]
            val cropH = crop[0x3]

            // Halve wide crops until narrower than 1536 px, then draw onto a 384 px wide white canvas.
            var scaledBitmap = if (cropW >= 0x600) {
                val matrix = Matrix()
                matrix.setScale(0.5f, 0.5f)
                // Crops 1536 px wide or wider are halved while they are cropped. For example, a
                // crop 4000 wide becomes 2000 here and 1000 after one pass of the loop. Narrower
                // crops are only cut out, and Bitmap.createBitmap may then return `decoded`
                // itself.
                Bitmap.createBitmap(decoded, cropX, cropY, cropW, cropH, matrix, true)
            } else {
                Bitmap.createBitmap(decoded, cropX, cropY, cropW, cropH)
            }

            // Each pass halves both sides, and the height is kept at no less than 1, until the
            // width drops below 1536.
            while (scaledBitmap.width >= 0x600) {
                val tmp = Bitmap.createScaledBitmap(
                    scaledBitmap, scaledBitmap.width / 0x2,
                    Math.max(0x1, scaledBitmap.height / 0x2), true
                )
                // `decoded` is never recycled here, because `finally` recycles it.
                if (scaledBitmap !== decoded) {
                    scaledBitmap.recycle()
                }
                scaledBitmap = tmp
            }

            // The height follows the original crop ratio. For example, a crop 4000 wide and 2000
            // high gives 2000·384/4000 = 192, with a minimum of 1.
            val outBitmap = Bitmap.createBitmap(0x180, Math.max(0x1, cropH * 0x180 / cropW), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(outBitmap)
            canvas.drawColor(Color.WHITE)

            // Scales the reduced bitmap to exactly 384 px wide. For example, 384/1000 = 0.384 for
            // the 1000 px case. Filtering smooths the downscale.
            val escaladorDibujo = 384.0f / scaledBitmap.width
            val matrixDibujo = Matrix()
            matrixDibujo.setScale(escaladorDibujo, escaladorDibujo)
            canvas.drawBitmap(scaledBitmap, matrixDibujo, Paint(Paint.FILTER_BITMAP_FLAG))

            // Frees the intermediate copy once it is drawn, unless it is `decoded`, which
            // `finally` releases.
            if (scaledBitmap !== decoded) {
                scaledBitmap.recycle()
            }
            return outBitmap
        } finally {
            // Runs on every path, including the null return and any exception, so the full decoded
            // image is always freed.
            decoded.recycle()
        }
    }
}
