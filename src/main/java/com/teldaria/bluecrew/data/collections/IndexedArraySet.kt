/*
 * Gives an int-keyed sparse array value-based equality and hashing. Two instances with the same
 * size, where each key maps to an equal value, compare equal and hash alike whatever their
 * capacity.
 */
package com.teldaria.bluecrew.data.collections

import androidx.collection.SparseArrayCompat

class IndexedArraySet<E> constructor(capacity: Int = 10) : SparseArrayCompat<E>(capacity) {

    override fun equals(other: Any?): Boolean {
        if (other is IndexedArraySet<*>) {
            // The sizes must match first, then each key of this array is looked up in the other
            // and its value compared.
            if (this.size() == other.size()) {
                for (i in 0 until this.size()) {
                    val key = keyAt(i)
                    val value = get(key)
                    if (value != other.get(key)) {
                        return false
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Folds in index order, which is ascending key order, mixing each key and its value's hash
     * with multiplier 31; a null value counts as 0.
     */
    override fun hashCode(): Int {
        return (0 until size())
            .fold(1) { hashCodeAccumulator: Int, elementIndex: Int ->
                val element = keyAt(elementIndex)
                val hashCode = get(element)?.hashCode() ?: 0
                (hashCodeAccumulator.times(31) + element.hashCode()) * 31 + hashCode
            }
    }
}
