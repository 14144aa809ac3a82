/*
 * Resolves resources through the application context, so code without a Context can convert dp and
 * load strings, plurals, dimensions, colors and drawables. A resource id of 0 means absent in the
 * string, plural and drawable helpers, which return an empty string or null instead.
 */
package com.teldaria.bluecrew.domain.chat

import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import androidx.appcompat.content.res.AppCompatResources
import com.teldaria.bluecrew.appContext
import com.teldaria.bluecrew.ui.base.extensions.getColor as getColorCompat

fun dpToPx(dp: Int): Int {
    // toInt truncates, so at density 2.625 a value of 3dp gives 7.875 and returns 7.
    return dpToPxFloat(dp).toInt()
}

fun dpToPxFloat(dp: Int): Float {
    return dp * appContext.resources.displayMetrics.density
}

fun getString(resId: Int, vararg args: Any?): String {
    return if (resId == 0) {
        ""
    } else {
        appContext.getString(resId, *args)
    }
}

fun getQuantityString(resId: Int, quantity: Int, arg1: Any? = null, arg2: Any? = null): String {
    return if (resId == 0) {
        ""
    } else if (arg1 != null && arg2 != null) {
        appContext.resources.getQuantityString(resId, quantity, arg1, arg2)
    } else if (arg1 != null) {
        appContext.resources.getQuantityString(resId, quantity, arg1)
    } else {
        appContext.resources.getQuantityString(resId, quantity)
    }
}

fun getDimensionPixelSize(resId: Int): Int {
    return appContext.resources.getDimensionPixelSize(resId)
}

fun getStringArray(array: Int): Array<String> {
    return appContext.resources.getStringArray(array)
}

fun getColor(resId: Int): Int {
    return appContext.getColorCompat(resId)
}

fun getDrawable(resId: Int, tintColor: Int = 0, bounds: Rect? = null, mutate: Boolean = false): Drawable? {
    if (resId != 0) {
        val baseDrawable = AppCompatResources.getDrawable(appContext, resId)
        if (baseDrawable != null) {
            // Mutating gives this drawable its own state, so the tint below does not change other
            // uses of the resource.
            val drawable = if (mutate) baseDrawable.mutate() else baseDrawable
            if (drawable != null) {
                // A tintColor of 0 means no tint, so fully transparent black cannot be applied.
                if (tintColor != 0) {
                    drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
                }
                bounds?.let {
                    drawable.bounds = it
                }
                return drawable
            }
        }
    }
    return null
}
