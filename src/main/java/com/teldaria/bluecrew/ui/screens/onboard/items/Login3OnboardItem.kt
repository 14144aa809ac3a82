/*
 * Binds the third login onboarding page, which shows three numbered steps, each with an icon.
 * Compact mode shrinks the top and bottom padding. Each step text joins a large numbered title to
 * a smaller message. Icon size depends on the container's measured width, so it is applied at once
 * if the container is already laid out. Otherwise a one-shot layout listener waits for the next
 * layout pass and then runs the same calculation through the item's applyStepIcon.
 */
package com.teldaria.bluecrew.ui.screens.onboard.items

import android.util.Size
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.dialog.SpannableBuilder
import com.teldaria.bluecrew.ui.base.extensions.dpToPx
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.setDrawablesRelativeSized
import com.teldaria.bluecrew.ui.base.extensions.spToPx
import kotlin.math.roundToInt

class Login3OnboardItem(
    override val viewType: Int,
    private val compact: Boolean
) : OnboardItem {
  override val layoutRes = R.layout.item_onboard_login_3
  
  override fun bind(view: View, listener: View.OnClickListener) = with(view) {
    findViewById<NestedScrollView>(ViewIds.nsvOnboardLogin3).run {
      // Compact mode drops the 64dp top inset entirely.
      updatePadding(top = if (compact) 0 else this@with.dpToPx(64))
    }
    findViewById<ConstraintLayout>(ViewIds.clOnboardLogin3).run {
      // Bottom padding is 24dp in compact mode and 96dp otherwise.
      updatePadding(bottom = this@with.dpToPx(if (compact) 24 else 96))
    }
    
    // All three steps share one title format string, which takes the step number, and differ only
    // in their message resource.
    findViewById<TextView>(ViewIds.tvStep1).text = buildStepText(this, R.string.onboard_login_3_title, 1, R.string.onboard_login_3a_msg)
    findViewById<TextView>(ViewIds.tvStep2).text = buildStepText(this, R.string.onboard_login_3_title, 2, R.string.onboard_login_3b_msg)
    findViewById<TextView>(ViewIds.tvStep3).text = buildStepText(this, R.string.onboard_login_3_title, 3, R.string.onboard_login_3c_msg)
    
    findViewById<ConstraintLayout>(ViewIds.clOnboardLogin3).run {
      // The width is read only after a completed layout with no pending request; before that it
      // may be zero or stale.
      if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
        // Each icon takes a third of the layout width, capped at 160dp; the rest is split as padding
        val columnWidth = (this@with.findViewById<ConstraintLayout>(ViewIds.clOnboardLogin3).width / 3f).roundToInt()
        val iconWidth = columnWidth.coerceAtMost(this@with.dpToPx(160))
        // Half the unused column width is used, once as start padding and once as the gap between
        // the icon and the text.
        val iconPadding = (columnWidth - iconWidth) / 2
        val iconSize = Size(iconWidth, iconWidth)
        
        applyStepIcon(this@with.findViewById(ViewIds.tvStep1), R.drawable.onboarding_3a, iconSize, iconPadding)
        applyStepIcon(this@with.findViewById(ViewIds.tvStep2), R.drawable.onboarding_3b, iconSize, iconPadding)
        applyStepIcon(this@with.findViewById(ViewIds.tvStep3), R.drawable.onboarding_3c, iconSize, iconPadding)
      } else {
        addOnLayoutChangeListener(Login3LayoutListener(this@with, this@Login3OnboardItem))
      }
    }
  }
  
  /**
   * The title is 20sp and the message 14sp, with two line breaks between them so that a blank line
   * separates them.
   */
  private fun buildStepText(view: View, @StringRes title: Int, step: Int, @StringRes subtitle: Int) =
      SpannableBuilder()
          .append(view.getString(title, step), sizePx = view.spToPx(20))
          .newLine()
          .newLine()
          .append(subtitle, sizePx = view.spToPx(14))
  
  /**
   * Only the start padding is replaced; the top, end and bottom padding are kept as they were.
   */
  private fun applyStepIcon(view: TextView, @DrawableRes icon: Int, size: Size, padding: Int) = view.run {
    setDrawablesRelativeSized(icon, size = size)
    setPaddingRelative(padding, paddingTop, paddingEnd, paddingBottom)
    compoundDrawablePadding = padding
  }
  
  // Sizes the step icons once the layout has been measured
  class Login3LayoutListener(
      private val anchorView: View,
      private val owner: Login3OnboardItem
  ) : View.OnLayoutChangeListener {
    /**
     * Registered on the container, so the view passed in is the container itself; the step views
     * are looked up from the anchor.
     */
    override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
      // Removing itself first means the icons are sized on the first layout only, and later size
      // changes do not resize them.
      view.removeOnLayoutChangeListener(this)
      
      // Same calculation as the immediate branch in bind, kept in step with it so that both paths
      // give identical sizes.
      val columnWidth = (anchorView.findViewById<ConstraintLayout>(ViewIds.clOnboardLogin3).width / 3f).roundToInt()
      val iconWidth = columnWidth.coerceAtMost(anchorView.dpToPx(160))
      val iconPadding = (columnWidth - iconWidth) / 2
      val iconSize = Size(iconWidth, iconWidth)
      
      owner.applyStepIcon(anchorView.findViewById(ViewIds.tvStep1), R.drawable.onboarding_3a, iconSize, iconPadding)
      owner.applyStepIcon(anchorView.findViewById(ViewIds.tvStep2), R.drawable.onboarding_3b, iconSize, iconPadding)
      owner.applyStepIcon(anchorView.findViewById(ViewIds.tvStep3), R.drawable.onboarding_3c, iconSize, iconPadding)
    }
  }
}
