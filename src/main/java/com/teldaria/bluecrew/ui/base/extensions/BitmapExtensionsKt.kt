/*
 * Makes a circular copy of a bitmap. It paints a filled circle and then composites the source over
 * it, so only pixels inside the circle remain.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect

fun Bitmap.toCircle(size: Int): Bitmap {
    val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(output)

    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = 0xFF424242.toInt()
    // The same size×size rectangle is used as source and destination, so only the source's
    // top-left region of that size is drawn, unscaled.
    val src = Rect(0, 0, size, size)

    canvas.drawARGB(0, 0, 0, 0)
    canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint)

    // SRC_IN keeps source pixels only where the circle was painted, giving the round mask; the
    // paint's grey colour never shows.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(this, src, src, paint)
    // The receiver is recycled here, so callers must not use the original bitmap after this call.
    recycle()
    return output
}
