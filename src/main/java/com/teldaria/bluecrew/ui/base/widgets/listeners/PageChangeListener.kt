package com.teldaria.bluecrew.ui.base.widgets.listeners

import androidx.viewpager.widget.ViewPager

/**
 * Only onPageScrollStateChanged stays abstract, and the other two callbacks are no-ops.
 */
interface PageChangeListener : ViewPager.OnPageChangeListener {
  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

  override fun onPageSelected(position: Int) = Unit

}
