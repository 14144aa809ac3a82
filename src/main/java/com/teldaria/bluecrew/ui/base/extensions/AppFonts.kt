/*
 * Holds shared typefaces, each created on first access and then reused: two platform defaults and
 * a medium sans-serif.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.graphics.Typeface

object AppFonts {

    // Regular typefaces
    val REGULAR by lazy { Typeface.DEFAULT }
    val REGULAR_BOLD by lazy { Typeface.DEFAULT_BOLD }

    // Specially-weighted typefaces
    val MEDIUM by lazy { Typeface.create("sans-serif-medium", Typeface.NORMAL) }

}
