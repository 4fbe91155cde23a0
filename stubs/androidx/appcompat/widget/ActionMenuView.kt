// Stand-in for appcompat's ActionMenuView and its overflow presenter.
package androidx.appcompat.widget

import menu.MenuCallback

class ActionMenuView {
    @JvmField var menuCallback: MenuCallback? = null
    @JvmField var itemClickListener: Any? = null
    @JvmField var presenter: ActionMenuPresenter? = null
}

class ActionMenuPresenter {
    @JvmField var overflowShowing = false

    /**
     * Returns a flag the test sets, unlike appcompat, which checks whether the overflow popup is
     * showing.
     */
    fun isOverflowShowing(): Boolean = overflowShowing
}
