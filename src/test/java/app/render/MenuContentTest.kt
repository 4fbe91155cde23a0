/*
 * Checks DelegatingAdapter as a menu presenter callback, a cascading popup's hover handler, an
 * action menu view and toolbar callback, and a content builder. Each menu is a MenuModel over a
 * real PopupMenu menu from a Robolectric activity. events records every callback, listener and
 * provider call in order, so each test can assert the sequence. Hover timing runs on the paused
 * main looper, whose clock idleFor advances, so a delayed action can be checked just before its
 * due time and at it.
 */
package app.render

import android.app.Activity
import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ContentInfo
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.PopupMenu
import androidx.appcompat.widget.ActionMenuPresenter
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import menu.CascadingPopup
import menu.MenuCallback
import menu.MenuItemModel
import menu.MenuModel
import menu.ShowingMenu
import menuhost.MenuItemProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MenuContentTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()

    /**
     * A fresh PopupMenu supplies a real Menu; its anchor view is never shown.
     */
    private fun menu() = MenuModel(PopupMenu(activity, View(activity)).menu)

    /** An item of [menu] with a submenu, whose performing is recorded as [name]. */
    private fun submenuItem(menu: MenuModel, name: String): MenuItemModel {
        // Uses the name's hashCode as the id; the hovered item is the submenu's own MenuItem.
        val item = menu.addSubMenu(0, name.hashCode(), 0, name).item
        // Performing the item runs this listener, so its name in events proves that the hover
        // action ran.
        item.setOnMenuItemClickListener { events += name; true }
        return MenuItemModel(item)
    }

    @Test
    fun menuOpenedAndClosedReachTheWindowCallback() {
        val window = activity.window
        // Hands every other callback to the activity and records only menu opened and panel
        // closed.
        window.callback = object : Window.Callback by activity {
            // events.add returns true, so this callback always reports the menu as handled.
            override fun onMenuOpened(featureId: Int, menu: Menu): Boolean = events.add("opened $featureId")
            override fun onPanelClosed(featureId: Int, menu: Menu) { events += "closed $featureId" }
        }
        val adapter = DelegatingAdapter(0x1, MenuWindowHost(window))
        val menu = menu()
        assertTrue(adapter.onMenuOpened(menu))
        adapter.onCloseMenu(menu, true)
        // Both calls go out with feature id 108, which is 0x6c.
        assertEquals(listOf("opened 108", "closed 108"), events)
        window.callback = null
        // With no callback set, the adapter still answers true.
        assertTrue(adapter.onMenuOpened(menu))
    }

    @Test
    fun hoverOpensTheSubmenuAfter200msAndClosesTheNextMenu() {
        val popup = CascadingPopup(Handler(Looper.getMainLooper()))
        val first = menu()
        val next = ShowingMenu(menu())
        popup.showingMenus += listOf(ShowingMenu(first), next)
        // Hovering over a submenu item schedules an action on the popup's handler.
        DelegatingAdapter(0x2, popup).onMenuItemHovered(first, submenuItem(first, "sub"))
        // At 199 ms nothing has run yet, and both menus still show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199))
        assertEquals(2, popup.showingMenus.size)
        assertEquals(listOf<String>(), events)
        // At 200 ms the menu after the hovered item's menu closes and the item is performed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals(listOf(first), popup.showingMenus.map { it.menu })
        assertEquals(listOf("sub"), events)
    }

    @Test
    fun hoverKeepsOneActionCancelledOnlyByItsMenu() {
        val popup = CascadingPopup(Handler(Looper.getMainLooper()))
        val first = menu()
        val last = menu()
        popup.showingMenus += listOf(ShowingMenu(first), ShowingMenu(last))
        val adapter = DelegatingAdapter(0x2, popup)
        // The second hover replaces the first pending action, so dropped never runs.
        adapter.onMenuItemHovered(first, submenuItem(first, "dropped"))
        adapter.onMenuItemHovered(last, submenuItem(last, "kept"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("kept"), events)
        // Hovering in the last menu closes nothing, since no menu follows it.
        assertEquals(2, popup.showingMenus.size)

        adapter.onMenuItemHovered(last, submenuItem(last, "other closed"))
        // Closing a different menu leaves the pending action in place.
        adapter.onMenuClosed(first, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        adapter.onMenuItemHovered(last, submenuItem(last, "cancelled"))
        // Closing the menu that the action belongs to cancels it.
        adapter.onMenuClosed(last, null)
        val hidden = menu()
        // An item in a menu that isn't showing schedules nothing.
        adapter.onMenuItemHovered(hidden, submenuItem(hidden, "not showing"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(listOf("kept", "other closed"), events)
    }

    /**
     * handles is both the selection result and what gets recorded; onPrepareMenu records for every
     * provider.
     */
    private fun provider(handles: Boolean) = object : MenuItemProvider {
        override fun onPrepareMenu(menu: Menu) { events += "prepared" }
        override fun onMenuItemSelected(item: MenuItem?): Boolean = handles.also { events += "selected $handles" }
    }

    @Test
    fun actionMenuDismissPassesToItsCallbackAndItemsGoToTheToolbarProviders() {
        val view = ActionMenuView()
        val menu = menu()
        view.menuCallback = object : MenuCallback {
            override fun onMenuItemSelected(menu: MenuModel, item: MenuItem?) = false
            override fun onMenuDismissed(menu: MenuModel) { events += "dismissed" }
        }
        val adapter = DelegatingAdapter(0x6, view)
        // The dismissal goes straight to the view's menuCallback.
        adapter.onMenuDismissed(menu)
        assertEquals(listOf("dismissed"), events)

        val item = menu.add("item")
        // With no item click listener, selection answers false and no provider is asked.
        assertFalse(adapter.onMenuItemSelected(menu, item))
        val toolbar = Toolbar()
        view.itemClickListener = ToolbarMenuListener(toolbar)
        // A toolbar listener with no providers also gives false.
        assertFalse(adapter.onMenuItemSelected(menu, item))
        toolbar.menuHostHelper.providers += provider(false)
        assertFalse(adapter.onMenuItemSelected(menu, item))
        // Providers are asked in order until one handles the item; the events show the second true
        // provider is never asked.
        toolbar.menuHostHelper.providers += listOf(provider(true), provider(true))
        assertTrue(adapter.onMenuItemSelected(menu, item))
        // The false provider is asked again on the last call, before the first true one ends the
        // search.
        assertEquals(listOf("dismissed", "selected false", "selected false", "selected true"), events)
    }

    @Test
    fun toolbarDismissLetsProvidersPrepareUnlessTheOverflowShows() {
        val toolbar = Toolbar()
        toolbar.menuHostHelper.providers += listOf(provider(false), provider(true))
        val adapter = DelegatingAdapter(0x7, toolbar)
        // Every provider prepares, whatever it would answer on selection.
        adapter.onMenuDismissed(menu())
        assertEquals(listOf("prepared", "prepared"), events)
        // While the overflow shows, a dismissal makes no provider prepare.
        toolbar.menuView.presenter = ActionMenuPresenter().apply { overflowShowing = true }
        adapter.onMenuDismissed(menu())
        assertEquals(2, events.size)
        toolbar.menuView.presenter!!.overflowShowing = false
        adapter.onMenuDismissed(menu())
        assertEquals(4, events.size)
    }

    @Test
    fun contentPayloadHoldsTheClipAndWhatWasSet() {
        val clip = ClipData.newPlainText("label", "text")
        // Built from a clip and a source, the adapter then works as a content builder.
        val adapter = DelegatingAdapter(clip, ContentInfo.SOURCE_CLIPBOARD)
        val extras = Bundle().apply { putString("key", "value") }
        adapter.setLinkUri(Uri.parse("https://example.org/a"))
        adapter.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        adapter.setExtras(extras)
        // build carries the clip, source, flags, link and extras through to the platform
        // ContentInfo.
        val info = adapter.build().content.info
        assertSame(clip, info.clip)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags)
        assertEquals(Uri.parse("https://example.org/a"), info.linkUri)
        // The extras are the same Bundle object that was set.
        assertSame(extras, info.extras)
    }
}
