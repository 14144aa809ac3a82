package com.teldaria.bluecrew.ui.base.widgets.drawing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.collections.IndexedArraySet
import com.teldaria.bluecrew.ui.base.extensions.getColor
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Paints and caches are shared by every call, and drawRing overwrites the paint colors each time.
 */
object DotRingRenderer {

  private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val accentPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val backgroundPaint = Paint().apply {
    color = Color.WHITE
  }

  /**
   * The whole ring is rotated by -15 degrees around its center.
   */
  private val angleRadians = Math.toRadians(-15.0)
  private val cosAngle = cos(angleRadians).toFloat()
  private val sinAngle = sin(angleRadians).toFloat()
  private val sqrt3 = sqrt(3.0).toFloat()

  // Main Ring Logo boundaries
  private val leftOffset = (12f * sinAngle - 4f * sqrt3 * cosAngle - 3) * 2f
  private val rightOffset = 6f - 16f * sqrt3 * cosAngle
  /**
   * With sin about -0.259 and cos about 0.966, left is about -25.6, right about -20.8 and top
   * about 32.8, so getRingForSize negates the two negative ones.
   */
  private val topOffset = -8f * sqrt3 * sinAngle + 24f * cosAngle + 6f

  /**
   * Keyed by size, with separate caches because the white and transparent backgrounds produce
   * different bitmaps.
   */
  private val cache = IndexedArraySet<BitmapDrawable>()
  private val altCache = IndexedArraySet<BitmapDrawable>()

  fun getRing(context: Context, size: Int, transparentBg: Boolean = false): BitmapDrawable {

    val cacheBuster = if (transparentBg) altCache else cache
    // A cached drawable for this size is returned as-is, so callers share one instance.
    cacheBuster.get(size)?.let { return it }

    // Dot radius is size / 14, so size 140 gives radius 10, with the default theme colors and no
    // density set.
    return drawRing(context,
      size, size, size / 14f,
      transparentBg = transparentBg)
        .also {
          if (transparentBg) {
            altCache.put(size, it)
          } else {
            cache.put(size, it)
          }
        }
  }

  fun getRingForSize(
    context: Context,
    widthPx: Int,
    heightPx: Int,
    dotColor: Int,
    accentColor: Int,
    transparentBg: Boolean
  ): BitmapDrawable {
    // Radius calculations, fit the icon within the smaller of width and height
    // by reversing the outer most coordinates for the main ring
    val r = min(widthPx, heightPx) * 3f
    // The tightest of the three bounds wins. For 100x200, r is 300, giving 9.15, 11.7 and 14.4, so
    // the radius is 9.15.
    val dotRadius = min(r / topOffset, min(-r / leftOffset, -r / rightOffset))
    return drawRing(context, widthPx, heightPx,
      dotRadius, context.resources.displayMetrics.densityDpi,
      dotColor, accentColor, transparentBg)
  }

  private fun drawRing(context: Context,
                       width: Int, height: Int,
                       dotRadius: Float,
                       density: Int = 0,
                       dotColor: Int = context.getColor(R.color.primary),
                       accentcolor: Int = context.getColor(R.color.accent),
                       transparentBg: Boolean
  ): BitmapDrawable {
    // createBitmap throws if width or height is zero or negative.
    val image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    if (density != 0) {
      image.density = density
    }

    val canvas = Canvas(image)
    if (!transparentBg) {
      canvas.drawPaint(backgroundPaint)
    }

    val diameter = 2f * dotRadius
    // The same center is used for x and y, so a non-square bitmap has the ring in its top-left
    // square.
    val centerPoint = min(width, height) / 2f


    dotPaint.color = dotColor
    accentPaint.color = accentcolor

    // This ring is composed of rows of dots, 10 dots total. Each dot is rotated around a central origin
    // by the angle and translated to the {centerPoint} in x and y coordinates. For each row we position
    // each dot on a consistent spacing between them and then for each layer we offset it in the y space.
    for (i in 0 until 10) {
      // Units are diameter / 6, so neighbors in a row sit 8 units (4/3 diameter) apart. The rows
      // hold 4, 3, 2 and 1 dots.
      val x = when(i) {
        0 -> -12
        1, 7 -> -4
        2, 8 -> 4
        3 -> 12
        4 -> -8
        5, 9 -> 0
        6 -> 8
        else -> throw IndexOutOfBoundsException("Expecting pos in 0..9 and was $i")
      } * diameter / 6f
      // Rows are 2d/sqrt3 apart, which is the in-row spacing times sqrt3/2, so the dots form an
      // equilateral triangular grid.
      val y = when (i) {
        0, 1, 2, 3 -> diameter / sqrt3 - sqrt3 * diameter
        4, 5, 6 -> 0f
        7, 8 ->  2f * diameter / sqrt3
        9 -> diameter / sqrt3 + sqrt3 * diameter
        else -> throw IndexOutOfBoundsException("Expecting pos in 0..9 and was $i")
      }

      /** rotate using:
       * [x' = x cos f - y sin f]
       * and
       * [y' = y cos f + x sin f]
       * where f = the angle
       */
      val result = PointF(
        x * cosAngle - y * sinAngle + centerPoint,
        y * cosAngle + x * sinAngle + centerPoint
      )
      // Only dot 6, the right end of the three-dot row, uses the accent color.
      canvas.drawCircle(result.x, result.y, dotRadius, if (i == 6) accentPaint else dotPaint)
    }
    return BitmapDrawable(context.resources, image)
  }
}
