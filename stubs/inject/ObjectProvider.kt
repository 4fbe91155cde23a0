// Stand-in for the injection library's provider of one object.
package inject

interface ObjectProvider {
    fun get(): Any
}
