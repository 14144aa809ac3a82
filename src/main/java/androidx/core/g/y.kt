/*
 * Walks a ViewGroup's children by index through a removable iterator, which is also wrapped as a
 * sequence.
 */
@file:JvmName("y")

package androidx.core.g

import android.view.View
import android.view.ViewGroup

fun ViewGroup.a(): MutableIterator<View> = object : MutableIterator<View> {
    private var index = 0

    override fun next(): View {
        return getChildAt(index++) ?: throw IndexOutOfBoundsException()
    }

    override fun hasNext(): Boolean {
        return index < childCount
    }

    override fun remove() {
        // Stepping back first lets next read the child that shifts into the freed slot.
        index -= 1
        removeViewAt(index)
    }

}

fun ViewGroup.b(): Sequence<View> = object : Sequence<View> {
    override fun iterator(): Iterator<View> = this@b.a()
}
