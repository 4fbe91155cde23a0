// Stand-in for the core library's menu host: the providers registered on a toolbar.
package menuhost

import android.view.Menu
import android.view.MenuItem
import java.util.concurrent.CopyOnWriteArrayList

interface MenuItemProvider {
    fun onPrepareMenu(menu: Menu)
    fun onMenuItemSelected(item: MenuItem?): Boolean
}

class MenuHostHelper {
    @JvmField val providers = CopyOnWriteArrayList<MenuItemProvider>()
}
