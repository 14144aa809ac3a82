/*
 * Reads a Display's usable and full metrics into new DisplayMetrics objects and compares them to
 * infer whether a navigation bar takes up space.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.util.DisplayMetrics
import android.view.Display

val Display.displayMetrics: DisplayMetrics
    get() {
        val result = DisplayMetrics()
        getMetrics(result)
        return result
    }


val Display.realDisplayMetrics: DisplayMetrics
    get() {
        val result = DisplayMetrics()
        getRealMetrics(result)
        return result
    }

val Display.hasNavigationBar: Boolean
    get() {
        fun DisplayMetrics.toPair() = heightPixels to widthPixels
        val (realHeight, realWidth) = realDisplayMetrics.toPair()
        val (height, width) = displayMetrics.toPair()
        // getMetrics leaves out system decoration areas while getRealMetrics includes them, so a
        // gap in either dimension counts. For example, a real height of 1920 against a usable
        // height of 1794 gives true.
        return realWidth - width > 0 || realHeight - height > 0
    }
