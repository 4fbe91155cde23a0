// Stand-in for appcompat's Toolbar: its action menu view and its menu host helper.
package androidx.appcompat.widget

import menuhost.MenuHostHelper

/**
 * Built without a Context, unlike appcompat's Toolbar, which also makes its menu view lazily.
 */
class Toolbar {
    @JvmField val menuView = ActionMenuView()
    @JvmField val menuHostHelper = MenuHostHelper()
}
