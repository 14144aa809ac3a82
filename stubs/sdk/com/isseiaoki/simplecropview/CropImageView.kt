// Stand-in for SimpleCropView's CropImageView (com.isseiaoki:simplecropview is not served): shows the picture with a centred square frame and crops the bitmap to it.
package com.isseiaoki.simplecropview

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class CropImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ImageView(context, attrs, defStyle) {
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private var bitmap: Bitmap? = null

    init {
        scaleType = ScaleType.FIT_CENTER
    }

    override fun setImageBitmap(bm: Bitmap?) {
        bitmap = bm
        super.setImageBitmap(bm)
    }

    /** The part of the picture inside the frame (the largest centred square, SimpleCropView's default SQUARE mode), or null without a picture. */
    val croppedBitmap: Bitmap?
        get() = bitmap?.let {
            val side = minOf(it.width, it.height)
            Bitmap.createBitmap(it, (it.width - side) / 2, (it.height - side) / 2, side, side)
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val bm = bitmap ?: return
        val image = RectF(0f, 0f, bm.width.toFloat(), bm.height.toFloat())
        imageMatrix.mapRect(image)
        image.offset(paddingLeft.toFloat(), paddingTop.toFloat())
        val half = minOf(image.width(), image.height()) / 2
        canvas.drawRect(image.centerX() - half, image.centerY() - half, image.centerX() + half, image.centerY() + half, framePaint)
    }
}
