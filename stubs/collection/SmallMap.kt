// Stand-in for the collection library's small mutable map.
package collection

class SmallMap<K, V>(capacity: Int) : HashMap<K, V>(capacity)
