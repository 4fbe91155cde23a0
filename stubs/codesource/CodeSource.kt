// Stand-in for the scanner API's interface of a decoded code.
package codesource

import android.graphics.Point
import android.graphics.Rect

import codefields.BoxInfo
import codefields.DetailsInfo
import codefields.EntryInfo
import codefields.TextInfo
import links.LinkInfo
import viewport.ViewportInfo
import widget.CodeRecord

interface CodeSource {
    fun getPoints(): Array<Point>?
    fun getDocument(): CodeRecord?
    fun getBox(): BoxInfo?
    fun getEntry(): EntryInfo?
    fun getMessage(): LinkInfo?
    fun getUrl(): LinkInfo?
    fun getData(): ByteArray?
    fun getOrientation(): Int
    fun getFormat(): Int
    fun getViewport(): ViewportInfo?
    fun getBoundingRect(): Rect?
    fun getTitle(): String?
    fun getDetails(): DetailsInfo?
    fun getTextInfo(): TextInfo?
    fun getName(): String?
    fun getAddress(): CodeRecord?
}
