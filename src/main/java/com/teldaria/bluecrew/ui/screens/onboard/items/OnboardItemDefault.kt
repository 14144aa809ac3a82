/*
 * Generic onboarding page with an image, title and message in the shared default layout, with the
 * interview-5 text group hidden. A secondary constructor turns a message string resource into text
 * when the item is created. Equality and hashing cover all five constructor properties, so items
 * built from the same values are interchangeable. bind does not use the click listener.
 */
package com.teldaria.bluecrew.ui.screens.onboard.items

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.domain.chat.getString

class OnboardItemDefault(
    override val viewType: Int,
    @DrawableRes
    private val imageRes: Int,
    @StringRes
    private val title: Int,
    private val message: CharSequence,
    @ColorInt
    private val textColor: Int
) : OnboardItem {
  /**
   * The message resource is resolved once, at construction, through the imported getString, so no
   * view is needed to build the item.
   */
  constructor(itemId: Int, @DrawableRes imageRes: Int, @StringRes title: Int, @StringRes messageRes: Int, @ColorInt textColor: Int)
      : this(itemId, imageRes, title, getString(messageRes), textColor)
  
  override val layoutRes = R.layout.item_onboard_default
  
  override fun bind(view: View, listener: View.OnClickListener) = with(view) {
    // An imageRes of 0 skips the call and leaves the ImageView's current picture unchanged.
    if (imageRes != 0) findViewById<ImageView>(ViewIds.imageOnboard).setImageResource(imageRes)
    // Hides the group that Interview5OnboardItem shows in the same layout.
    findViewById<Group>(ViewIds.groupInterview5Text).isVisible = false
    findViewById<TextView>(ViewIds.tvTitle).setText(title)
    findViewById<TextView>(ViewIds.tvTitle).setTextColor(textColor)
    findViewById<TextView>(ViewIds.tvMessage).text = message
    findViewById<TextView>(ViewIds.tvMessage).setTextColor(textColor)
  }
  
  override fun equals(other: Any?): Boolean {
    return when {
      this === other -> true
      other !is OnboardItemDefault -> false
      viewType != other.viewType -> false
      imageRes != other.imageRes -> false
      title != other.title -> false
      // The message is compared with its own equals, so two String messages match on their
      // content.
      message != other.message -> false
      textColor != other.textColor -> false
      else -> true
    }
  }
  
  /**
   * Combines the same fields as equals with the usual multiplier of 31, so items that are equal
   * always hash alike.
   */
  override fun hashCode(): Int {
    var result = viewType.hashCode()
    result = 31 * result + imageRes.hashCode()
    result = 31 * result + title.hashCode()
    result = 31 * result + message.hashCode()
    result = 31 * result + textColor.hashCode()
    return result
  }
  
  override fun toString(): String {
    return "OnboardItemDefault(viewType=$viewType, imageRes=$imageRes, title=$title, message=$message, textColor=$textColor)"
  }
}
