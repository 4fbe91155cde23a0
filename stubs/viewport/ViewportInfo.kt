// Stand-in for the scanner API's viewport field.
package viewport

data class ViewportInfo(val name: String?, val key: String?, val mode: Int)
