/*
 * Passes the close of the action-bar panel on to the window's callback; when no callback is set,
 * nothing happens.
 */
package app.render

import android.view.Window

import menu.MenuModel

/**
 * Owns the window whose action-bar menu the adapter reports on.
 */
class MenuWindowHost(@JvmField val window: Window) {

    /**
     * Tells the window's callback that the action-bar panel (feature id 0x6c, as in onMenuOpened)
     * closed.
     */
    fun closePanel(menu: MenuModel) {
        window.callback?.onPanelClosed(0x6c, menu)
    }
}
