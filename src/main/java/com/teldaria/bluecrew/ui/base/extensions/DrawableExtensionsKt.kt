/*
 * Tints a Drawable through DrawableCompat, which also handles API levels without native tinting.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

fun Drawable.applyTint(@ColorInt color: Int): Unit = DrawableCompat.setTint(this, color)
