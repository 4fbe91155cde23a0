// Stand-in for the widget library's hover listener and its seven-value code record.
package widget

import android.view.MenuItem

import menu.MenuItemModel
import menu.MenuModel

interface HoverListener {
    fun onMenuItemHovered(menu: MenuModel, item: MenuItemModel?)
    fun onMenuClosed(menu: MenuModel?, item: MenuItem?)
}

/**
 * Keeps, in order, the seven values its caller passes.
 */
data class CodeRecord(val values: List<Any?>) {
    constructor(a: Any?, b: Any?, c: Any?, d: Any?, e: Any?, f: Any?, g: Any?) : this(listOf(a, b, c, d, e, f, g))
}
