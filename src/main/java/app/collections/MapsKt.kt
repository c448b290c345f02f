package app.collections

/**
 * Every call returns the same shared EmptyMap instance, cast to the requested key and value types.
 */
@Suppress("UNCHECKED_CAST")
public fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

/**
 * 返回一个仅包含指定 [pairs] 给定的键值对的新只读 map。
 *
 * (key,value) 对在 map 中出现的顺序与它们的出现相同。
 * 如果任何两对对具有相等的 key，则 map 中映射它的最后一对保存其值。
 */
public fun <K, V> mapOf(vararg pairs: Pair<K, V>): Map<K, V> =
    if (pairs.size > 0) pairs.toMapTo(LinkedHashMap<K, V>(mapCapacity(pairs.size))) else emptyMap()


/**
 * 将给定的键值对数组转换为 map，即将它们放入给定的 [destination] map 中。
 */
public fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.toMapTo(
    destination: M
): M {
    destination.putAllPairs(this)
    return destination
}


/**
 * 向此 map 中放置给定的 [pairs] 中的 key-value 对，当键相同时，新的值覆盖以前的值。
 */
public fun <K, V> MutableMap<in K, in V>.putAllPairs(pairs: Array<out Pair<K, V>>) {
    for ((k, v) in pairs) {
        put(k, v)
    }
}


/**
 * 计算默认引用类型实现的适当初始容量。
 */
public fun mapCapacity(expectedSize: Int): Int {
    // Below 3 the result is one more than the size, so 2 gives 3.
    if (expectedSize < 3) {
        return expectedSize + 1
    }
    // 2^30
    if (expectedSize < 1073741824) {
        // Adds one third, so 6 gives 8 and 300 gives 400.
        return expectedSize + expectedSize / 3
    }
    // Reached from 2^30 upward.
    return Int.MAX_VALUE
}
