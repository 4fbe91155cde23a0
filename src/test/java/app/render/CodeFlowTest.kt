/*
 * Checks how DelegatingAdapter, built from a number and a target, does several jobs: it reshapes a
 * RawCode into getters, passes updates and values to a store or a flow, tries security providers
 * in order, counts down a latch and reads a package name. The flow tests run inside runBlocking
 * and gather every emission through one shared recorder into collected. Each test starts with
 * collected empty because JUnit makes a fresh instance for each test. The provider test changes
 * the global Security list and puts it back in a finally block.
 */
package app.render

import android.content.ContextWrapper
import android.graphics.Point
import android.graphics.Rect
import android.hardware.camera2.CameraCaptureSession
import codefields.BoxInfo
import codefields.DetailsInfo
import codefields.EntryInfo
import codefields.LinesInfo
import codefields.TextInfo
import compat.LegacySession
import crypto.ProviderEngine
import dates.DateValue
import flow.ValueCollector
import flow.ValueFlow
import kotlinx.coroutines.runBlocking
import links.LinkInfo
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import providers.ContextSource
import scandata.RawCode
import store.MemoryStore
import tasks.TaskHandle
import viewport.ViewportInfo
import widget.CodeRecord
import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class CodeFlowTest {
    /**
     * Every value the recorder receives, in order. All collects in one test share this list, so a
     * second collect adds to it rather than replacing it.
     */
    private val collected = mutableListOf<Any?>()
    private val recorder = object : ValueCollector {
        override suspend fun emit(value: Any?) { collected += value }
    }

    /**
     * Returns the same list object that it fills: also hands collected back after collectValues
     * has run, so the result already holds every emission.
     */
    private suspend fun collect(flow: ValueFlow): List<Any?> = collected.also { flow.collectValues(recorder) }

    @Test
    fun codeGettersConvertEveryPart() {
        val points = arrayOf(Point(2, 5), Point(8, 1))
        val details = DetailsInfo("DL", "Ana", "M", "Ruiz", "F", "Main 1", "Town", "ST", "12345", "L-9",
            "2020-01-01", "2030-01-01", "1990-05-05", "ES")
        val raw = RawCode(
            points = points,
            document = RawCode.Document(RawCode.Names("Dr Ana Ruiz", "ana", "Dr", "Ana", "M", "Ruiz", "Jr"), "Org",
                "Chief", arrayOf(TextInfo(1, "555"), null), arrayOf(null, BoxInfo(2, "a@b.c", "Hi", "Body")),
                arrayOf("https://a.example"), arrayOf(LinesInfo(3, listOf("Main 1", "Town")), null)),
            box = BoxInfo(1, "x@y.z", "S", "B"), entry = EntryInfo(40.5, -3.7),
            message = RawCode.Message("hello", "+34"), url = RawCode.Url("Home", "https://home.example"),
            data = byteArrayOf(1, 2), orientation = 90, format = 256, viewport = ViewportInfo("net", "pw", 2),
            title = "T", details = details, textInfo = TextInfo(4, "text"), name = "N",
            event = RawCode.Event("Sum", "Desc", "Loc", "Org", "Conf", RawCode.DateTime("20260101T10"), RawCode.DateTime("20260101T11"))
        )
        // Each getter should reshape its RawCode part. Null entries in the document's arrays are
        // dropped from the lists, the message and url become LinkInfo with false as the third
        // value, and event date-times keep their raw string inside a DateValue of kind 2.
        val code = DelegatingAdapter(0x5, raw)
        // assertSame shows that the points array comes back as the same object.
        assertSame(points, code.getPoints())
        assertEquals(CodeRecord(CodeRecord("Dr Ana Ruiz", "ana", "Dr", "Ana", "M", "Ruiz", "Jr"), "Org", "Chief",
            listOf(TextInfo(1, "555")), listOf(BoxInfo(2, "a@b.c", "Hi", "Body")), listOf("https://a.example"),
            listOf(LinesInfo(3, listOf("Main 1", "Town")))), code.getDocument())
        assertEquals(BoxInfo(1, "x@y.z", "S", "B"), code.getBox())
        assertEquals(EntryInfo(40.5, -3.7), code.getEntry())
        assertEquals(LinkInfo("hello", "+34", false), code.getMessage())
        assertEquals(LinkInfo("Home", "https://home.example", false), code.getUrl())
        assertArrayEquals(byteArrayOf(1, 2), code.getData())
        assertEquals(90, code.getOrientation())
        assertEquals(256, code.getFormat())
        assertEquals(ViewportInfo("net", "pw", 2), code.getViewport())
        assertEquals("T", code.getTitle())
        assertEquals(details, code.getDetails())
        assertEquals(TextInfo(4, "text"), code.getTextInfo())
        assertEquals("N", code.getName())
        assertEquals(CodeRecord("Sum", "Desc", "Loc", "Org", "Conf", DateValue(2, "20260101T10"),
            DateValue(2, "20260101T11")), code.getAddress())
        // The box spans the points' extremes: x runs from 2 to 8 and y from 1 to 5 over (2,5) and
        // (8,1), which gives Rect(2, 1, 8, 5).
        assertEquals(Rect(2, 1, 8, 5), code.getBoundingRect())
    }

    @Test
    fun missingCodePartsGiveNullOrEmpty() {
        // A part that is present but empty still gives a value, unlike a part that is missing.
        val code = DelegatingAdapter(0x5, RawCode(points = arrayOf(),
            document = RawCode.Document(null, null, null, null, null, null, null),
            event = RawCode.Event("Sum", null, null, null, null, RawCode.DateTime("20260101"), null)))
        // The all-null document arrays become empty lists, not null, while its name parts stay
        // null.
        assertEquals(CodeRecord(null, null, null, listOf<Any>(), listOf<Any>(), listOf<Any>(), listOf<Any>()), code.getDocument())
        // A date-only raw string is carried over as is, with the same kind as a date-time, and the
        // missing event fields stay null.
        assertEquals(CodeRecord("Sum", null, null, null, null, DateValue(2, "20260101"), null), code.getAddress())
        // With no points, the bounds stay at their start values: left and top at Int.MAX_VALUE,
        // right and bottom at Int.MIN_VALUE. The result is an inverted Rect rather than null.
        assertEquals(Rect(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE), code.getBoundingRect())
        // A RawCode with nothing set gives null from every getter; getOrientation and getFormat
        // are left out of the list because they return Int.
        val empty = DelegatingAdapter(0x5, RawCode())
        listOf(empty.getPoints(), empty.getDocument(), empty.getBox(), empty.getEntry(), empty.getMessage(),
            empty.getUrl(), empty.getData(), empty.getViewport(), empty.getTitle(), empty.getDetails(),
            empty.getTextInfo(), empty.getName(), empty.getAddress(), empty.getBoundingRect()).forEach { assertNull(it) }
    }

    @Test
    fun updateAndFlowGoToTheStore() = runBlocking {
        // update applies the function to the stored value and returns the result: 1 + 2 = 3, which
        // the flow then emits as the current value.
        val adapter = DelegatingAdapter(0x3, MemoryStore(1))
        assertEquals(3, adapter.update { (it as Int) + 2 })
        assertEquals(listOf<Any?>(3), collect(adapter.asFlow()))
    }

    @Test
    fun blockFlowPassesValuesAndReleasesItsCollectorWhenItThrows() = runBlocking {
        // The block receives a collector and may emit any number of values; here 1 and 2 reach the
        // recorder in order.
        assertEquals(listOf<Any?>(1, 2), collect(DelegatingAdapter { it.emit(1); it.emit(2) }))
        var kept: ValueCollector? = null
        val failure = IllegalArgumentException("block failed")
        // The block's exception comes out of collectValues as the very same object, not wrapped.
        assertSame(failure, runCatching { DelegatingAdapter { kept = it; throw failure }.collectValues(recorder) }.exceptionOrNull())
        // Once the block has ended, the collector it was given refuses further values with
        // IllegalStateException. So it cannot be recorder itself, which never throws.
        assertTrue(runCatching { kept!!.emit(3) }.exceptionOrNull() is IllegalStateException)
        // The refused 3 never reached the recorder.
        assertEquals(listOf<Any?>(1, 2), collected)
    }

    @Test
    fun legacySessionFlowForwardsItsSession() = runBlocking {
        // CameraCaptureSession is abstract, so Robolectric's Shadow.newInstanceOf builds the
        // platform implementation class by name.
        val session = Shadow.newInstanceOf("android.hardware.camera2.impl.CameraCaptureSessionImpl") as CameraCaptureSession
        // Collecting the adapter emits exactly the wrapped session and nothing else.
        assertEquals(listOf<Any?>(session), collect(DelegatingAdapter(0x8, LegacySession(session, null))))
    }

    @Test
    fun providersAreTriedInOrderKeepingTheFirstFailure() {
        // These are the three names the adapter tries. Any installed copies are saved and removed,
        // so only the test decides which of them exist.
        val names = listOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val saved = names.mapNotNull { Security.getProvider(it) }
        names.forEach { Security.removeProvider(it) }
        try {
            // The engine lambda captures this var, so reassigning it below changes which providers
            // fail on later calls.
            var failing = setOf("GmsCore_OpenSSL")
            // The engine ignores the algorithm and returns the provider's name, which shows which
            // provider won.
            val adapter = DelegatingAdapter(0x11, ProviderEngine { _, provider ->
                if (provider.name in failing) throw IllegalStateException(provider.name) else provider.name
            })
            // With none of the three installed there is no failure to keep, so the
            // GeneralSecurityException has no cause.
            assertNull(assertThrows(GeneralSecurityException::class.java) { adapter.createWithProvider("AES") }.cause)
            // They are added in the reverse of the adapter's order; Security.addProvider appends,
            // so Conscrypt ranks highest of the three in the JCA list.
            for (name in listOf("Conscrypt", "AndroidOpenSSL", "GmsCore_OpenSSL")) Security.addProvider(object : Provider(name, "1", "test") {})
            // GmsCore_OpenSSL fails and AndroidOpenSSL comes next. So the adapter follows its own
            // order, not the Security ranking, under which Conscrypt would have won.
            assertEquals("AndroidOpenSSL", adapter.createWithProvider("AES"))
            failing = names.toSet()
            // When every provider fails, the exception's cause is the first failure,
            // GmsCore_OpenSSL's, not the last one.
            val error = assertThrows(GeneralSecurityException::class.java) { adapter.createWithProvider("AES") }
            assertEquals("No good Provider found.", error.message)
            assertEquals("GmsCore_OpenSSL", error.cause!!.message)
        } finally {
            // Removes the test providers before reinstalling the saved ones, so no test provider
            // outlives the test.
            names.forEach { Security.removeProvider(it) }
            saved.forEach { Security.addProvider(it) }
        }
    }

    @Test
    fun completionCountsTheLatchDown() {
        val latch = CountDownLatch(1)
        // A single completion counts the latch down from 1 to 0; a blank TaskHandle is enough.
        DelegatingAdapter(0x9, latch).onCompletion(TaskHandle())
        assertEquals(0, latch.count)
    }

    @Test
    fun providerReturnsThePackageNameAndRefusesNull() {
        val app = RuntimeEnvironment.getApplication()
        // get returns the context's package name unchanged.
        assertEquals(app.packageName, DelegatingAdapter(0x10, ContextSource(app)).get())
        // If the context reports a null package name, get throws NullPointerException instead of
        // returning null.
        val nameless = object : ContextWrapper(app) { override fun getPackageName(): String? = null }
        assertThrows(NullPointerException::class.java) { DelegatingAdapter(0x10, ContextSource(nameless)).get() }
    }
}
