/*
 * Lays out a horizontal bottom navigation bar with one icon-and-label column per menu item, and
 * supplies a behavior to CoordinatorLayout. Assigning bottomNavMenu, or changing the
 * dark-background or fixed flags, calls rebuildItems, which recreates every column in the bar. A
 * touch on a column goes to setSelectedPosition, which runs animateSelection with the old and new
 * index before storing the new index and notifying listener. When bgColors has an entry for the
 * touched index, a growing circle reveals that color as the new background, and isAnimating blocks
 * further touches while it grows. An index is used both for the menu and for the bar's child
 * views, so the two must stay in step.
 */
package com.teldaria.bluecrew.ui.base.widgets

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.util.AttributeSet
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import androidx.core.view.ViewPropertyAnimatorListenerAdapter
import androidx.core.view.children
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ui.base.extensions.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.dpToPxFloat
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.spToPxFloat
import com.teldaria.bluecrew.ui.base.widgets.behaviors.QuickReturnFooterBehavior
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class BottomNav
@JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), CoordinatorLayout.AttachedBehavior {

    // Callbacks for a touch on a column: onItemSelected fires when the selection moves, and
    // onItemReselected fires when the touched column is already selected.
    interface NavItemListener {
        fun onItemSelected(item: MenuItem)

        fun onItemReselected(item: MenuItem)
    }

    val bar = LinearLayout(context, attrs, defStyleAttr).apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    // Each of these three delegates calls rebuildItems when the new value differs from the old
    // one, so any assignment that changes a value redraws the whole bar.
    var bottomNavMenu: Menu? by MenuChangeObserver(null, this)
    private var darkBackground: Boolean by DarkBackgroundObserver(true, this)
    private var isFixed: Boolean by FixedObserver(true, this)
    private var selectedPosition = 0
    // Background color for each item index. An item with no entry here keeps the current
    // background and gets no reveal animation.
    var bgColors = intArrayOf()

    var listener: NavItemListener? = null
    val selectedItem: MenuItem?
        get() = bottomNavMenu?.getItem(selectedPosition)

    // animateSelection must run before selectedPosition is overwritten, because it takes the old
    // index as its "from" column.
    private fun setSelectedPosition(position: Int) {
        if (selectedPosition == position) {
            bottomNavMenu?.getItem(position)?.let { listener?.onItemReselected(it) }
        } else {
            animateSelection(selectedPosition, position)
            selectedPosition = position
            bottomNavMenu?.getItem(position)?.let { listener?.onItemSelected(it) }
        }
    }

    // Set to true when the reveal circle starts and back to false when it ends; while it is true,
    // touches on any column are consumed and ignored.
    private var isAnimating: Boolean = false
    var animationListener: ViewPropertyAnimatorListenerAdapter? = null

    init {
        addView(bar)
    }

    override fun getBehavior(): CoordinatorLayout.Behavior<*> = QuickReturnFooterBehavior(context)

    // Reads the bar's current width, so the column widths depend on when this is called relative
    // to layout.
    private fun rebuildItems() {
        bar.removeAllViews()
        val menu = bottomNavMenu ?: return

        val itemLabelBottomPadding = dpToPx(10)
        val itemLabelSidePadding = dpToPx(12)
        val itemLabelTopPadding = dpToPx(6)
        val selectedLabelBottomPadding = dpToPx(16)
        val width = this.width
        // Even share of the width per item. It is clamped to the range 80–168dp and then capped
        // again by the raw share, so a fixed item is never wider than its even share.
        val minElevationFixedItem = width / menu.size()
        val minWidthFixedItem = minElevationFixedItem.coerceIn(dpToPx(80), dpToPx(168))
        val widthFixedItem = min(minWidthFixedItem, minElevationFixedItem)

        // Shifting mode: the selected item is wider than the others
        val selectedItemWidth = (width - (menu.size() - 1) * dpToPx(56)).coerceIn(dpToPx(96), dpToPx(168))
        val unselectedItemWidth =
            ((width - selectedItemWidth) / (menu.size() - 1)).coerceIn(dpToPx(56), dpToPx(96))

        val fixedParams = LinearLayout.LayoutParams(widthFixedItem, LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
        val selectedParams =
            LinearLayout.LayoutParams(selectedItemWidth, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        val unselectedParams =
            LinearLayout.LayoutParams(unselectedItemWidth, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            }
        val iconParams = LinearLayout.LayoutParams(dpToPx(24), dpToPx(24))
        val labelParams = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        // The background is set only when bgColors holds an entry for the selected index.
        if (bgColors.size > selectedPosition) setBackgroundColor(bgColors[selectedPosition])
        elevation = dpToPxFloat(8)

        (0 until menu.size()).forEach { index ->
            val item = menu.getItem(index)
            val isItemSelected = index == selectedPosition

            val iconText = LinearLayout(context).apply {
                setClipChildren(false)
                setClipToPadding(false)
                minimumHeight = dpToPx(56)
                layoutParams =
                    if (isFixed) fixedParams else if (isItemSelected) selectedParams else unselectedParams
                orientation = LinearLayout.VERTICAL
                if (isFixed) {
                    setPadding(
                        itemLabelSidePadding,
                        itemLabelTopPadding,
                        itemLabelSidePadding,
                        itemLabelBottomPadding
                    )
                } else {
                    // In shifting mode the selected column shows its label with 6dp top and 10dp
                    // bottom padding. An unselected column hides its label and uses 16dp above and
                    // below instead.
                    if (isItemSelected) {
                        setPadding(0, itemLabelTopPadding, 0, itemLabelBottomPadding)
                    } else {
                        setPadding(0, selectedLabelBottomPadding, 0, selectedLabelBottomPadding)
                    }
                }

                // Consumes every touch event and selects this column. The reveal is started only
                // when the selection actually moved and the target index has a color.
                setOnTouchListener { _, ev ->
                    if (isAnimating) return@setOnTouchListener true

                    val selectedBefore = selectedPosition == index
                    setSelectedPosition(index)
                    if (selectedBefore) return@setOnTouchListener true
                    val toColorOrNull = bgColors.getOrNull(index)
                    if (toColorOrNull != null) {
                        // Circle that grows from the touch point to reveal the new background color
                        val circle = View(context).apply {
                            // The circle is 2px wide, so a scale factor of finalSize gives it a
                            // diameter of about 2·finalSize. It is placed at the touch's screen x
                            // and at the y within the column.
                            layoutParams = LayoutParams(2, 2)
                            background = ShapeDrawable().apply {
                                shape = OvalShape()
                                setColorFilter(toColorOrNull, PorterDuff.Mode.SRC)
                            }

                            x = ev.rawX
                            y = ev.y
                        }
                        this@BottomNav.addView(circle)

                        // Brings every other child in front of the circle, so the reveal draws
                        // behind the bar's columns.
                        repeat(this@BottomNav.childCount) { i ->
                            val child = this@BottomNav.getChildAt(i)
                            if (child != circle) child.bringToFront()
                        }
                        // The radius covers the farther edge plus 10%. Example: width 1080 and a
                        // touch at x 200 give max(880, 200)·1.1 = 968.
                        val finalSize = max(width - ev.rawX, ev.rawX) * 1.1f
                        ViewCompat.animate(circle).setDuration(250)
                            .scaleX(finalSize).scaleY(finalSize)
                            .setInterpolator(INTERPOLATOR)
                            .setListener(object : ViewPropertyAnimatorListener {
                                override fun onAnimationEnd(view: View?) {
                                    // The real background takes the target color before the circle
                                    // is removed, so the new color stays in place once the reveal
                                    // ends.
                                    this@BottomNav.setBackgroundColor(toColorOrNull)
                                    this@BottomNav.removeView(circle)
                                    isAnimating = false
                                    animationListener?.onAnimationEnd(view)
                                }

                                override fun onAnimationStart(view: View?) {
                                    isAnimating = true
                                    animationListener?.onAnimationStart(view)
                                }

                                override fun onAnimationCancel(view: View?) {}
                            })
                            .start()
                    }
                    true
                }
                gravity = Gravity.CENTER_HORIZONTAL
            }

            // Icons and labels share one tint. The selected fixed item on a light background uses
            // the primary color; otherwise the tint is white on dark backgrounds and black on
            // light ones.
            val color = when {
                isFixed && isItemSelected && !darkBackground -> iconText.getColorCompat(R.color.primary)
                darkBackground -> Color.WHITE
                else -> Color.BLACK
            }
            AppCompatImageView(context).apply {
                iconText.setClipChildren(false)
                iconText.setClipToPadding(false)
                layoutParams = iconParams
                setImageDrawable(item.icon)
                setColorFilter(color)
                // Opacity levels for each state. They match the target values that
                // animateSelection uses, so a rebuilt bar looks the same as an animated one.
                alpha = when {
                    darkBackground && isItemSelected -> 1f
                    darkBackground -> 0.50f
                    isItemSelected -> 0.54f
                    else -> 0.38f
                }
                // An unselected fixed icon sits 2sp lower, and its label sits 1sp lower and is
                // scaled from 14 to 12sp. animateSelection moves a column between these states.
                if (isFixed && !isItemSelected) {
                    translationY = spToPxFloat(2)
                }

                iconText.addView(this)
            }

            AppCompatTextView(context).apply {
                iconText.setClipChildren(false)
                iconText.setClipToPadding(false)
                layoutParams = labelParams
                gravity = Gravity.CENTER_HORIZONTAL
                maxLines = 1
                textSize = 14F
                if (isFixed && !isItemSelected) {
                    scaleX = 12f / 14f
                    scaleY = scaleX
                }
                setTextColor(color)
                alpha = when {
                    darkBackground && (isItemSelected || !isFixed) -> 1f
                    darkBackground -> 0.5f
                    isItemSelected || !isFixed -> 0.87f
                    else -> 0.38f
                }
                text = item.title
                // In shifting mode only the selected column shows a label. In fixed mode every
                // label is visible.
                visibility = if (isFixed || isItemSelected) VISIBLE else GONE
                if (isFixed && !isItemSelected) {
                    translationY = spToPxFloat(1)
                }

                iconText.addView(this)
            }

            bar.addView(iconText)
        }
    }

    // White on dark backgrounds, near-black on light ones, based on perceived brightness
    private inline fun Int.contrastColor(): Int {
        val luminance =
            0.299 * Color.red(this) + 0.587 * Color.green(this) + 0.114 * Color.blue(this)
        return if (1 - luminance / 255 > 0.22) Color.WHITE else getColorCompat(R.color.black_t87)
    }

    @Suppress("ComplexMethod", "LongMethod")
    private fun animateSelection(from: Int, to: Int) {
        // Relies on rebuildItems having already built bar columns at both indices, each holding an
        // image view at child 0 and a text view at child 1.
        if (from == to) return
        if ((bottomNavMenu?.size() ?: 0) > 0) {
            val fromParent = bar.getChildAt(from) as LinearLayout
            val toParent = bar.getChildAt(to) as LinearLayout

            val mFromIconText = fromParent.getChildAt(0) as ImageView
            val mFromText = fromParent.getChildAt(1) as TextView
            val mToIconText = toParent.getChildAt(0) as ImageView
            val mToText = toParent.getChildAt(1) as TextView

            val toColor = bgColors.getOrNull(to)
            if (toColor != null) {
                val fromColor = bgColors.getOrNull(from)
                val fromTextCC = fromColor?.contrastColor()
                val toTextCC = toColor.contrastColor()

                // Only when both items have colors and their contrast colors differ does the tint
                // cross-fade over 200ms. The fade is applied to every column's text and icon, not
                // only the two columns involved.
                if (fromTextCC != null && toTextCC != fromTextCC) {
                    val textViews = bar.children.mapNotNull {
                        (it as? LinearLayout)?.getChildAt(1) as? AppCompatTextView
                    }
                    val iconViews = bar.children.mapNotNull {
                        (it as? LinearLayout)?.getChildAt(0) as? AppCompatImageView
                    }
                    ValueAnimator.ofObject(ArgbEvaluator(), fromTextCC, toTextCC).apply {
                        duration = 200
                        addUpdateListener(ColorUpdateListener(textViews, iconViews))
                    }.start()
                }
            }

            // Fixed mode keeps the column widths and animates only offset, scale and opacity over
            // 250ms, toward the same values that rebuildItems uses for each state.
            if (isFixed) {
                ViewCompat.animate(mFromIconText).setDuration(250).translationY(spToPxFloat(2))
                    .alpha(if (darkBackground) 0.50f else 0.38f)
                    .start()

                ViewCompat.animate(mFromText).setDuration(250).translationY(spToPxFloat(1))
                    .scaleX(12F / 14F).scaleY(12F / 14F)
                    .alpha(if (darkBackground) 0.50f else 0.38f)
                    .start()

                ViewCompat.animate(mToIconText).setDuration(250).translationY(0F)
                    .alpha(if (darkBackground) 1f else 0.54f)
                    .start()

                ViewCompat.animate(mToText).setDuration(250).translationY(0F).scaleX(1F).scaleY(1F)
                    .alpha(if (darkBackground) 1f else 0.87f)
                    .start()
            } else {
                // Shifting mode swaps layout params and padding between the two columns, so the
                // wide selected width moves to the new column. The delayed transition animates the
                // resulting change in size over 100ms.
                androidx.transition.TransitionManager.beginDelayedTransition(
                    this,
                    androidx.transition.AutoTransition().setDuration(100L)
                )
                val params = fromParent.layoutParams
                fromParent.layoutParams = toParent.layoutParams
                toParent.layoutParams = params

                val padding = intArrayOf(
                    fromParent.paddingLeft,
                    fromParent.paddingTop,
                    fromParent.paddingRight,
                    fromParent.paddingBottom
                )

                fromParent.setPadding(
                    toParent.paddingLeft,
                    toParent.paddingTop,
                    toParent.paddingRight,
                    toParent.paddingBottom
                )

                toParent.setPadding(
                    padding[0],
                    padding[1],
                    padding[2],
                    padding[3]
                )

                // The label visibility is toggled without animation, after the transition has
                // begun so that it becomes part of that transition.
                mFromIconText.alpha = if (darkBackground) 0.50f else 0.38f
                mFromText.visibility = GONE

                mToIconText.alpha = if (darkBackground) 1f else 0.54f
                mToText.visibility = VISIBLE
            }
        }
    }

    // Both sequences are lazy views over the bar's children, so every animation frame walks the
    // current columns again.
    private inner class ColorUpdateListener(
        private val list: Sequence<AppCompatTextView>,
        private val iconsList: Sequence<AppCompatImageView>
    ) : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animator: ValueAnimator) {
            val color = animator.animatedValue as Int
            list.forEach { it.setTextColor(color) }
            iconsList.forEach { it.setColorFilter(color) }
        }
    }

    companion object {
        private val INTERPOLATOR: Interpolator = androidx.interpolator.view.animation.FastOutLinearInInterpolator()
    }

    private class MenuChangeObserver(
        value: Menu?,
        private val nav: BottomNav
    ) : ObservableProperty<Menu?>(value) {
        /**
         * Menus are compared with equals, so assigning the same menu again does not trigger a
         * rebuild.
         */
        override fun afterChange(property: KProperty<*>, oldValue: Menu?, newValue: Menu?) {
            if (oldValue != newValue) nav.rebuildItems()
        }
    }

    private class FixedObserver(
        value: Boolean,
        private val nav: BottomNav
    ) : ObservableProperty<Boolean>(value) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) nav.rebuildItems()
        }
    }

    private class DarkBackgroundObserver(
        value: Boolean,
        private val nav: BottomNav
    ) : ObservableProperty<Boolean>(value) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            if (oldValue != newValue) nav.rebuildItems()
        }
    }
}
