package com.teldaria.bluecrew.ui.base.extensions

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.Size
import android.view.View
import android.view.View.MeasureSpec
import android.widget.PopupMenu
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.MenuRes
import androidx.annotation.StringRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.view.ContextThemeWrapper
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.util.day
import com.teldaria.bluecrew.data.util.hourOfDay
import com.teldaria.bluecrew.data.util.minute
import com.teldaria.bluecrew.data.util.month
import com.teldaria.bluecrew.data.util.year
import java.util.Calendar
import kotlin.math.roundToInt

/** =========================================
 *               Views and Strings
 *  ========================================= */

fun View.getStringArray(arrayRes : Int) : Array<String> = resources.getStringArray(arrayRes)

fun View.getColorCompat(@ColorRes colorRes : Int) = context.getColor(colorRes)

fun View.getDimensionPixelSize(@DimenRes dimenRes : Int) = resources.getDimensionPixelSize(dimenRes)

/**
 * Returns null when drawableRes is 0 or the drawable cannot be loaded. Pass mutate = true when
 * tinting or setting bounds, so other users of the same resource don't see the change.
 */
fun View.getTintedDrawable(drawableRes: Int,
                           tint: Int = Color.TRANSPARENT,
                           bounds: Rect? = null,
                           mutate: Boolean = false) : Drawable? {
    return if (drawableRes != 0) {
        AppCompatResources.getDrawable(context, drawableRes)?.run {
            // Create a mutable instance of the drawable if necessary
            val mutated = if (mutate) mutate() else this

            // Apply this tint to only the source area
            mutated?.apply {
                // Apply the given tint if applicable
                if (tint != Color.TRANSPARENT) {
                    // SRC_IN keeps the drawable's alpha and replaces its color, so transparent
                    // areas stay transparent. Because TRANSPARENT means "no tint", a fully
                    // transparent tint can't be applied.
                    setColorFilter(tint, PorterDuff.Mode.SRC_IN)
                }

                // Apply the given bounds [Rect] if applicable
                bounds?.let {
                    setBounds(it)
                }
            }
        }
    } else {
        null
    }
}

/**
 * The result is truncated toward zero. For example, 3 dp at density 2.625 is 7.875, which returns
 * 7.
 */
inline fun View.dpToPx(dp: Int): Int = dpToPxFloat(dp).toInt()

fun View.dpToPxFloat(dp: Int): Float = dp * resources.displayMetrics.density

fun View.spToPx(sp : Int) = spToPxFloat(sp).toInt()

/**
 * scaledDensity includes the user's font scale, so sp sizes follow the system text size setting.
 */
fun View.spToPxFloat(sp : Int) = sp * resources.displayMetrics.scaledDensity

fun View.getString(@StringRes resIdentifier: Int, vararg args : Any) : String {
    // A 0 resource id yields an empty string instead of a failed resource lookup.
    return if (resIdentifier != 0) resources.getString(resIdentifier, *args) else ""
}

/** =========================================
 *             View measurements
 *  ========================================= */

/** Fun for managing the various measurement scenarios of a view's custom onMeasure */
fun View.measureView(widthMeasureSpec : Int,
                     heightMeasureSpec : Int,
                     width : Int = MeasureSpec.getSize(widthMeasureSpec),
                     height : Int = MeasureSpec.getSize(heightMeasureSpec),
                     ratio : Float = -1f) : Size {
    // Get all the respective view specs
    val specWidth = MeasureSpec.getSize(widthMeasureSpec)
    val specHeight = MeasureSpec.getSize(heightMeasureSpec)

    // The mode decides the branch: UNSPECIFIED lets the view choose, AT_MOST caps the size, and
    // EXACTLY fixes it.
    val widthMode = MeasureSpec.getMode(widthMeasureSpec)
    val heightMode = MeasureSpec.getMode(heightMeasureSpec)

    // Ratio-friendly functions
    val hasRatio = ratio != -1f
    // ratio is width divided by height, and -1 means none, so the given width and height are used.
    // For example, ratio 1.5 with width 300 gives height 200.
    val widthFromHeight = { h: Int ->
        if (hasRatio) (h * ratio).roundToInt() else width
    }
    val heightFromWidth = { w: Int ->
        if (hasRatio) (w / ratio).roundToInt() else height
    }

    // Measure according to the various available options.
    return when {
        // The parent has not imposed any constraint on the child
        widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.UNSPECIFIED -> {
            // With no ratio, the default width and height are returned unchanged.
            return Size(width, heightFromWidth(width)) // Set our own size; width with ratio adjustments
        }

        // The parent has imposed a maximum size, and the child is free to be smaller
        widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.UNSPECIFIED -> {
            // Default: Set our width and ratio height to the spec's constraints. But, truncate if necessary
            Math.min(width, specWidth).let { widthLimit ->
                Size(widthLimit, heightFromWidth(widthLimit))
            }
        }

        // The parent has decided an exact size for the child
        widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.UNSPECIFIED -> {
            // Default: Set our width and ratio height to the spec's constraints.
            Size(specWidth, heightFromWidth(specWidth))
        }

        // The width is free and the height is capped
        widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.AT_MOST -> {
            // Default: Set our height and ratio width to the spec's constraints. But, truncate if necessary
            Math.min(height, specHeight).let { heightLimit ->
                Size(widthFromHeight(heightLimit), heightLimit)
            }
        }

        // A maximum size for the view
        widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST -> {
            // Default: Set our width and ratio height to the spec's constraints. But, truncate if necessary
            val widthLimit = widthFromHeight(Math.min(specHeight, height)).coerceAtMost(specWidth) // Just to be safe
            // Width comes from the capped height and height from the capped width, so both fit the
            // spec. For example, ratio 2 with a 100x100 spec and height 100 gives width 200,
            // capped to 100, then height 50.
            val heightLimit = heightFromWidth(widthLimit).coerceAtMost(specHeight)
            Size(widthLimit, heightLimit)
        }

        // A maximum size for the view
        widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.AT_MOST -> {
            // Default: Set our width and ratio height to the spec's constraints. But, truncate if necessary
            Size(specWidth, heightFromWidth(specWidth).coerceAtMost(specHeight))
        }

        // The width is free and the height is exact
        widthMode == MeasureSpec.UNSPECIFIED && heightMode == MeasureSpec.EXACTLY -> {
            // Default: Set the height to the spec's constraint and the width from it
            Size(widthFromHeight(specHeight), specHeight)
        }

        // The width is capped and the height is exact
        widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.EXACTLY -> {
            // Default: Set the height to the spec's constraint and truncate the width from it if necessary
            Size(widthFromHeight(specHeight).coerceAtMost(specWidth), specHeight)
        }

        // Default: Set both width and height to the spec's constraints
        else -> Size(specWidth, specHeight)
    }
}

/**
 * The tag is set alongside the listener so the listener can read it from the clicked view.
 */
fun View.setTaggedClickListener(tagValue : Any?, listener: View.OnClickListener?) {
    setOnClickListener(listener)
    tag = tagValue
}

fun View.showPopupMenu(@MenuRes menuRes: Int, init: PopupMenu.() -> Unit) {
    // The light overlay fixes the menu theme whatever the host view's theme is. init runs before
    // show, so items can be configured first.
    PopupMenu(
            ContextThemeWrapper(context, android.R.style.ThemeOverlay_Material_Light),
            this,
            menuRes)
            .also { it.init() }
            .apply { show() }
}

/**
 * cal is changed in place and passed back, so a Calendar supplied by the caller is modified too.
 */
inline fun View.showDatePicker(cal: Calendar = Calendar.getInstance(), crossinline onDateSet : (Calendar) -> Unit) {
    DatePickerDialog(
        ContextThemeWrapper(context, R.style.AppTheme),
        DatePickerDialog.OnDateSetListener { _, year, month, day ->
            cal.set(year, month, day)
            onDateSet(cal)
        },
        cal.year, cal.month, cal.day
    ).show()
}

fun View.showTimePicker(cal : Calendar = Calendar.getInstance(), onTimeSet : (Calendar) -> Unit) {
    // The false argument selects 12-hour display. Only the hour and minute of cal change, and its
    // date is kept.
    TimePickerDialog(
            ContextThemeWrapper(context, R.style.AppTheme),
            TimePickerDialog.OnTimeSetListener { _, hour, minute ->
                cal.hourOfDay = hour
                cal.minute = minute
                onTimeSet(cal)
            },
            cal.hourOfDay, cal.minute, false)
            .apply { show() }
}

fun View.OnClickListener.setClickListenerOnAll(vararg views: View) {
    views.forEach { it.setOnClickListener(this) }
}
