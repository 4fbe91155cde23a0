// Stand-in for the scanner API's link field: two texts and a flag.
package links

data class LinkInfo(val text: String?, val target: String?, val flag: Boolean)
