/*
 * Extension helpers for a TextView's relative compound drawables and its line limit.
 * toggleMaxLines animates between a collapsed limit and the full line count, and it swaps the end
 * drawable to match. setDrawablesRelativeSized builds tinted drawables from resource ids through
 * getTintedDrawable and sizes them by their intrinsic bounds or by one fixed Rect.
 * setDrawablesRelative takes ready drawables and lets the caller choose intrinsic bounds or bounds
 * already set.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.animation.ObjectAnimator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Size
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.teldaria.bluecrew.R

fun TextView.toggleMaxLines(maxLines: Int) {
    // The parameter shadows the property, so this.maxLines is the current limit. If the current
    // limit equals the collapsed limit, the text expands. With a limit of 3 on ten lines of text,
    // it animates to 10; otherwise it animates back to 3.
    val showMore = this.maxLines == maxLines
    ObjectAnimator.ofInt(this, "maxLines", if (showMore) lineCount else maxLines)
        .setDuration(200).start()

    // The expand icon sits at the end only after collapsing, and expanding removes it.
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        null,
        null,
        null,
        if (!showMore) getTintedDrawable(R.drawable.ic_expand_more_24dp) else null
    )
}

fun TextView.setDrawablesRelativeSized(
    @DrawableRes startRes: Int = 0,
    @DrawableRes topRes: Int = 0,
    @DrawableRes endRes: Int = 0,
    @DrawableRes bottomRes: Int = 0,
    tintColor: Int = 0,
    size: Size? = null
) {
    // With no size, each drawable keeps its own intrinsic bounds.
    if (size == null) {
        setCompoundDrawablesRelativeWithIntrinsicBounds(
            getTintedDrawable(startRes, tintColor),
            getTintedDrawable(topRes, tintColor),
            getTintedDrawable(endRes, tintColor),
            getTintedDrawable(bottomRes, tintColor)
        )
    } else {
        // One Rect at origin (0, 0) is shared by all four drawables, so they all render at exactly
        // size.width by size.height.
        Rect(0, 0, size.width, size.height).let {
            setCompoundDrawablesRelative(
                getTintedDrawable(startRes, tintColor, it),
                getTintedDrawable(topRes, tintColor, it),
                getTintedDrawable(endRes, tintColor, it),
                getTintedDrawable(bottomRes, tintColor, it)
            )
        }
    }
}

fun TextView.setDrawablesRelative(
    start: Drawable? = null,
    top: Drawable? = null,
    end: Drawable? = null,
    bottom: Drawable? = null,
    intrinsicBounds: Boolean = true
) {
    // When intrinsicBounds is false, the drawables are drawn with whatever bounds they already
    // carry.
    if (intrinsicBounds) setCompoundDrawablesRelativeWithIntrinsicBounds(
        start,
        top,
        end,
        bottom
    ) else setCompoundDrawablesRelative(start, top, end, bottom)
}
