/*
 * Custom view that draws a circular gauge: a grey track arc with a gap at the bottom, a coloured
 * arc covering `progress / max` of it, the number centred with a suffix, and optional text below.
 * The constructor reads every setting from styled attributes once. `onMeasure` sizes the view and
 * precomputes the arc bounds and `arcOffset`, which `onDraw` then uses. Setting `progress`
 * triggers `invalidate`, which reapplies the paint settings before the redraw.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.extensions.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.dpToPxFloat
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.measureView
import com.teldaria.bluecrew.ui.base.extensions.spToPxFloat
import kotlin.math.PI
import kotlin.math.cos

class ArcProgress @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

  private val arcPaint: Paint
  private val textPaint: TextPaint
  private val arcBounds = RectF()

  /**
   * The two stroke colours are public but have no setter logic, so changing them needs a separate
   * `invalidate` to show.
   */
  var finishedStrokeColor: Int = 0
  var unfinishedStrokeColor = 0
  private val textColor: Int
  private val textSize: Float
  private val max: Int
  private val strokeWidth: Float
  private val sweepAngle: Float
  private val suffixText: String
  private val suffixPadding: Float
  private var arcOffset = 0f
  private val suffixTextSize: Float
  private val bottomTextSize: Float
  private val bottomText: String?

  var progress = 0
    set(value) {
      field = value
      invalidate()
    }

  init {
    arcPaint = Paint()
    textPaint = TextPaint()

    val array = context.theme.obtainStyledAttributes(
        attrs, ViewIds.ViewStyleables.ArcProgress, defStyleAttr, 0
    )

    finishedStrokeColor = array.getColor(
        3,
        Color.WHITE
    )
    unfinishedStrokeColor = array.getColor(
        12,
        getColorCompat(R.color.grey_500)
    )
    textColor = array.getColor(
        10,
        getColorCompat(R.color.grey_850)
    )
    textSize = array.getDimension(
        11,
        spToPxFloat(40)
    )
    sweepAngle = array.getFloat(0, 288f)
    max = array.getInt(
        4, 100
    )
    strokeWidth = array.getDimension(
        6,
        dpToPxFloat(4)
    )
    suffixTextSize = array.getDimension(
        9,
        spToPxFloat(14)
    )
    suffixText = array.getString(7) ?: "%"
    suffixPadding = array.getDimension(
        8,
        dpToPxFloat(4)
    )
    bottomTextSize = array.getDimension(
        2,
        spToPxFloat(10)
    )
    bottomText = array.getString(1)
    // Assigned last because its setter calls `invalidate` and then `configurePaints`, which reads
    // `textColor` and `strokeWidth` set above.
    progress = array.getInt(5, 0)
    array.recycle()
  }

  private fun configurePaints() {
    textPaint.color = textColor
    textPaint.textSize = textPaint.textSize
    textPaint.isAntiAlias = true

    arcPaint.color = unfinishedStrokeColor
    arcPaint.isAntiAlias = true
    arcPaint.strokeWidth = strokeWidth
    arcPaint.style = Paint.Style.STROKE
    arcPaint.strokeCap = Paint.Cap.ROUND
  }

  /**
   * Overridden so that paint settings are reapplied whenever a redraw is requested, including from
   * the `progress` setter.
   */
  override fun invalidate() {
    configurePaints()
    super.invalidate()
  }

  override fun onMeasure(
      widthMeasureSpec: Int,
      heightMeasureSpec: Int
  ) {
    val size = measureView(
        widthMeasureSpec = widthMeasureSpec,
        heightMeasureSpec = heightMeasureSpec,
        width = dpToPx(72),
        height = dpToPx(72),
        ratio = 1f
    )

    // Insetting by half the stroke keeps the thick stroke inside the view; a 4px stroke gives
    // bounds starting at 2px.
    val start = strokeWidth / 2f
    arcBounds.set(
        start,
        start,
        size.width - strokeWidth / 2f,
        size.height - strokeWidth / 2f
    )

    val radius = size.width / 2f
    val angle = (360 - sweepAngle) / 2
    // Distance from the circle's bottom up to the arc's end points. With a 288° sweep the gap is
    // 72°, so the half-angle is 36°; at radius 72px this gives 72 × (1 − cos 36°) ≈ 13.8px.
    arcOffset = radius * (1 - cos(angle / 180 * PI)).toFloat()

    setMeasuredDimension(size.width, size.height)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    val sweepAngle = sweepAngle
    // Fraction of the full sweep; progress 50 of 100 over 288° gives 144°.
    val progressSweep = sweepAngle * (progress.toFloat() / max)

    arcPaint.color = unfinishedStrokeColor
    // Canvas angles run clockwise from 3 o'clock, so 270 is the top; starting at 270 − 144 = 126°
    // and sweeping 288° ends at 54°, leaving the gap centred at the bottom.
    canvas.drawArc(
        arcBounds,
        270 - sweepAngle / 2,
        sweepAngle, false, arcPaint
    )

    arcPaint.color = finishedStrokeColor
    canvas.drawArc(
        arcBounds,
        270 - sweepAngle / 2,
        progressSweep, false, arcPaint
    )

    textPaint.color = textColor
    textPaint.textSize = textSize

    val progress = progress.toString()
    // Ascent is negative, so this sum is minus the glyph extent. Subtracting it centres the
    // baseline, e.g. height 144 and a sum of −27 give a baseline of 85.5.
    val textHeight = textPaint.descent() + textPaint.ascent()
    val mainTextY = (height - textHeight) / 2f
    canvas.drawText(progress, (width - textPaint.measureText(progress)) / 2f, mainTextY, textPaint)

    textPaint.textSize = suffixTextSize
    val suffixHeight = textPaint.descent() + textPaint.ascent()
    // `measureText` here runs at the suffix size, since the size was changed just above.
    canvas.drawText(
        suffixText,
        width / 2f + textPaint.measureText(progress) + suffixPadding,
        mainTextY + textHeight - suffixHeight,
        textPaint
    )

    bottomText?.takeIf { it.isNotEmpty() }?.let {
      textPaint.textSize = bottomTextSize

      // Centres the bottom text vertically on the line through the arc's end points, `arcOffset`
      // above the view's bottom.
      val bottomTextBaseline = height - arcOffset - (textPaint.descent() + textPaint.ascent()) / 2
      canvas.drawText(
          it,
          (width - textPaint.measureText(it)) / 2f,
          bottomTextBaseline,
          textPaint
      )
    }
  }
}
