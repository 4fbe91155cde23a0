// Stand-in for appcompat's minified ActionMenuView and its overflow presenter.
package androidx.appcompat.widget

import menu.MenuCallback

class ActionMenuView {
    @JvmField var h0: MenuCallback? = null
    @JvmField var m0: Any? = null
    @JvmField var g0: ActionMenuPresenter? = null
}

class ActionMenuPresenter {
    @JvmField var overflowShowing = false

    fun isOverflowShowing(): Boolean = overflowShowing
}
