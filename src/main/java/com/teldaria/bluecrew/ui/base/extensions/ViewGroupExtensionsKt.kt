package com.teldaria.bluecrew.ui.base.extensions

import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

// Attach inflated view to [ViewGroup]
fun ViewGroup.inflateView(view : Int, attachToRoot : Boolean, onInflated : ((View) -> Unit)? = null): View {
    // Inflated with attachToRoot false so that onInflated runs before the view is added, while
    // layout params still come from this parent.
    return context.layoutInflater.inflate(view, this, false).apply {
        // Allow for custom initializations
        onInflated?.invoke(this)

        // Add if we should attach to this viewgroup
        if (attachToRoot) addView(this)
    }
}

/** Update the child views of this [ViewGroup] from the given items. If we exceed owned [View]s inflate additional ones. */
inline fun <T> ViewGroup.updateChildViews(items: List<T>, @LayoutRes layoutRes: Int, updateItem: (item: View, position: Int, data: T) -> Unit) {
    // Add any necessary rows to match the count
    if (childCount < items.size) {
        // New rows are appended at the end, so existing children keep their positions and
        // bindings.
        for (i in childCount until items.size) inflateView(layoutRes, true)
    } else if (childCount > items.size) {
        // Remove extraneous views
        removeViews(items.size, childCount - items.size)
    }

    // Bind each child view to its item
    for (i in 0 until childCount) updateItem(getChildAt(i), i, items[i])
}
