/*
 * Sets a view's visibility from a boolean; hidden views become GONE, which also frees their layout
 * space.
 */
@file:JvmName("z")

package androidx.core.g

import android.view.View

fun View.a(isVisible: Boolean) {
    visibility = when (isVisible) {
        true -> View.VISIBLE
        false -> View.GONE
    }
}

fun View.b(isGone: Boolean){
    visibility = when(isGone) {
        true -> View.GONE
        false -> View.VISIBLE
    }
}
