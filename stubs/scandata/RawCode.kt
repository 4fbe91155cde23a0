// Stand-in for the scanner's decoded code: its raw parts as the scanner reports them.
package scandata

import android.graphics.Point

import codefields.BoxInfo
import codefields.DetailsInfo
import codefields.EntryInfo
import codefields.LinesInfo
import codefields.TextInfo
import viewport.ViewportInfo

class RawCode(
    @JvmField val points: Array<Point>? = null,
    @JvmField val document: Document? = null,
    @JvmField val box: BoxInfo? = null,
    @JvmField val entry: EntryInfo? = null,
    @JvmField val message: Message? = null,
    @JvmField val url: Url? = null,
    @JvmField val data: ByteArray? = null,
    @JvmField val orientation: Int = 0,
    @JvmField val format: Int = 0,
    @JvmField val viewport: ViewportInfo? = null,
    @JvmField val title: String? = null,
    @JvmField val details: DetailsInfo? = null,
    @JvmField val textInfo: TextInfo? = null,
    @JvmField val name: String? = null,
    @JvmField val event: Event? = null
) {
    class Names(
        @JvmField val formatted: String?, @JvmField val pronunciation: String?, @JvmField val prefix: String?,
        @JvmField val first: String?, @JvmField val middle: String?, @JvmField val last: String?,
        @JvmField val suffix: String?
    )

    class Document(
        @JvmField val names: Names?, @JvmField val organization: String?, @JvmField val title: String?,
        @JvmField val texts: Array<TextInfo?>?, @JvmField val boxes: Array<BoxInfo?>?,
        @JvmField val links: Array<String>?, @JvmField val lines: Array<LinesInfo?>?
    )

    class Message(@JvmField val body: String?, @JvmField val sender: String?)

    class Url(@JvmField val title: String?, @JvmField val link: String?)

    class DateTime(@JvmField val rawValue: String?)

    class Event(
        @JvmField val summary: String?, @JvmField val description: String?, @JvmField val location: String?,
        @JvmField val organizer: String?, @JvmField val status: String?, @JvmField val start: DateTime?,
        @JvmField val end: DateTime?
    )
}
