package app.render

/**
 * The toolbar's item click listener; [owner] is its toolbar.
 */
class ToolbarMenuListener(@JvmField val owner: Any)
