package com.teldaria.bluecrew.ui.base.widgets.listeners

import androidx.viewpager.widget.ViewPager

/**
 * The three callbacks are no-ops, so an implementer overrides only the ones it needs.
 */
interface PageChangeListener : ViewPager.OnPageChangeListener {
  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

  override fun onPageSelected(position: Int) = Unit

  override fun onPageScrollStateChanged(state: Int) = Unit

}
