// Stand-in for appcompat's minified Toolbar: its action menu view and its menu host helper.
package androidx.appcompat.widget

import menuhost.MenuHostHelper

class Toolbar {
    @JvmField val K = ActionMenuView()
    @JvmField val t0 = MenuHostHelper()
}
