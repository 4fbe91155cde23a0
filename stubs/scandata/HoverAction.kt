// Stand-in for the menu library's delayed hover action of a cascading popup.
package scandata

import app.render.DelegatingAdapter
import menu.CascadingPopup
import menu.MenuItemModel
import menu.MenuModel
import menu.ShowingMenu

/**
 * Closes the menu shown after the hovered one and takes it off the popup, then opens the hovered
 * item's submenu when the item is enabled and has one.
 */
class HoverAction(
    private val adapter: DelegatingAdapter,
    private val next: ShowingMenu?,
    private val item: MenuItemModel?,
    private val menu: MenuModel
) : Runnable {

    override fun run() {
        if (next != null) {
            next.menu.close()
            (adapter.target as CascadingPopup).showingMenus.remove(next)
        }
        if (item != null && item.isEnabled && item.hasSubMenu()) {
            menu.performIdentifierAction(item.itemId, 0)
        }
    }
}
