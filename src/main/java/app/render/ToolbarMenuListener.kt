package app.render

import androidx.appcompat.widget.Toolbar

/**
 * The toolbar's item click listener; [owner] is its toolbar.
 */
class ToolbarMenuListener(@JvmField val owner: Toolbar)
