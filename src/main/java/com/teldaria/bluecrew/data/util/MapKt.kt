/*
 * Appends to the list stored under the key, first creating and storing an empty list when the key
 * is absent.
 */
package com.teldaria.bluecrew.data.util

fun <K, V> MutableMap<K, MutableList<V>>.appendToList(key: K, value: V) {
    val valueList = get(key) ?: mutableListOf()
    valueList.add(value)
    put(key, valueList)
}
