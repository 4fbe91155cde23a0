// Stand-in for the menu library's menu types, wrapping the platform Menu and MenuItem.
package menu

import android.os.Handler
import android.view.Menu
import android.view.MenuItem

class MenuModel(menu: Menu) : Menu by menu

class MenuItemModel(item: MenuItem) : MenuItem by item

class ShowingMenu(@JvmField val menu: MenuModel)

/**
 * [showingMenus] lists the menus on screen, top menu first.
 */
class CascadingPopup(@JvmField val handler: Handler) {
    @JvmField val showingMenus = mutableListOf<ShowingMenu>()
}

interface PresenterCallback {
    fun onMenuOpened(menu: MenuModel): Boolean
    fun onCloseMenu(menu: MenuModel, closeAll: Boolean)
}

interface MenuCallback {
    fun onMenuItemSelected(menu: MenuModel, item: MenuItem?): Boolean
    fun onMenuDismissed(menu: MenuModel)
}
