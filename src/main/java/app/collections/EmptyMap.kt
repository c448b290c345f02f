/*
 * A single stateless empty read-only map: every lookup misses and every view is empty. Equality
 * accepts any empty Map, and the hash code is 0, which is the sum of entry hashes over no entries,
 * so it agrees with other empty maps.
 */
package app.collections

/** The one shared empty read-only map that [emptyMap] hands out. */
internal object EmptyMap : Map<Any?, Nothing>, java.io.Serializable {
    override val size: Int get() = 0
    override val entries: Set<Map.Entry<Any?, Nothing>> get() = emptySet()
    override val keys: Set<Any?> get() = emptySet()
    override val values: Collection<Nothing> get() = emptyList()
    override fun isEmpty(): Boolean = true
    override fun containsKey(key: Any?): Boolean = false
    override fun containsValue(value: Nothing): Boolean = false
    override fun get(key: Any?): Nothing? = null
    override fun equals(other: Any?): Boolean = other is Map<*, *> && other.isEmpty()
    override fun hashCode(): Int = 0
    override fun toString(): String = "{}"
}
