/*
 * Binds the fifth interview onboarding page into the shared default layout. It sets the picture
 * and title, reveals the interview-5 text group and colours both texts. It builds a message in
 * which the acceptable-ID phrase is drawn in the accent colour, then makes the message clickable
 * and routes its taps to the shared listener under a tag.
 */
package com.teldaria.bluecrew.ui.screens.onboard.items

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.ui.base.extensions.getColorCompat
import com.teldaria.bluecrew.ui.base.extensions.getString
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener

/**
 * Uses the same layout as OnboardItemDefault, which hides the interview-5 group, so this binder
 * sets the group visible itself instead of relying on the layout's default.
 */
class Interview5OnboardItem(
    override val viewType: Int,
    @ColorInt
    private val textColor: Int
) : OnboardItem {
  override val layoutRes = R.layout.item_onboard_default
  
  override fun bind(view: View, listener: View.OnClickListener) = with(view) {
    findViewById<ImageView>(ViewIds.imageOnboard).setImageResource(R.drawable.interview_5)
    findViewById<Group>(ViewIds.groupInterview5Text).isVisible = true
    findViewById<TextView>(ViewIds.tvTitle).setText(R.string.onboard_interview_5_title)
    findViewById<TextView>(ViewIds.tvTitle).setTextColor(textColor)
    findViewById<TextView>(ViewIds.tvMessage).setTextColor(textColor)
    // The acceptable-ID part of the message is highlighted in the accent color
    findViewById<TextView>(ViewIds.tvMessage).text = SpannableStringBuilder().apply {
      val acceptableId = getString(R.string.onboard_interview_5_msg_acceptable_id)
      // The phrase is substituted into the format string first, so the span position below is
      // found in the final text rather than in the template.
      append(getString(R.string.onboard_interview_5_msg, acceptableId))
      // Only the first occurrence of the phrase is highlighted; for example, a 13-character phrase
      // found at index 20 gets a span from 20 to 33.
      val start = indexOf(acceptableId)
      // Exclusive on both ends, so text inserted at either edge of the phrase would not take the
      // accent colour.
      setSpan(ForegroundColorSpan(view.getColorCompat(R.color.accent)), start, start + acceptableId.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }.let { SpannedString(it) }
    findViewById<TextView>(ViewIds.tvMessage).isClickable = true
    findViewById<TextView>(ViewIds.tvMessage).isFocusable = true
    findViewById<TextView>(ViewIds.tvMessage).isFocusableInTouchMode = true
    // Taps anywhere on the message reach the shared listener through the tagged-listener helper
    // with the tag ACCEPTABLE_ID.
    findViewById<TextView>(ViewIds.tvMessage).setTaggedClickListener("ACCEPTABLE_ID", listener)
  }
  
  companion object
}
