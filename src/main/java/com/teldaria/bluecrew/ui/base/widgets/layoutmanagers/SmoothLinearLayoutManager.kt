/*
 * A vertical list layout manager that sends smooth scrolls through one reused
 * LinearSmoothScroller, which snaps the target item to the top. scrollToPosition jumps straight
 * there instead, passing the y of the scroll direction vector as the offset; an empty layout gives
 * a zero vector, so offset 0.
 */
package com.teldaria.bluecrew.ui.base.widgets.layoutmanagers

import android.content.Context
import android.graphics.PointF
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/**
 * A simple layout manager that inherits LinearLayout behavior but overrides custom
 * scrolling logic for smooth scrolling to a position.
 */
class SmoothLinearLayoutManager(
  private val context: Context
) : LinearLayoutManager(context) {
  /**
   * Shared by every smoothScrollToPosition call, which overwrites its target position before
   * starting it.
   */
  private val smoothScroller = SmoothScroller(context)

  override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
    smoothScroller.targetPosition = position
    startSmoothScroll(smoothScroller)
  }

  override fun scrollToPosition(position: Int) {
    scrollToPositionWithOffset(position, smoothScroller.computeScrollVectorForPosition(position).y.toInt())
  }

  val firstVisiblePosition: Int
  get() = this@SmoothLinearLayoutManager.findFirstVisibleItemPosition()

  private inner class SmoothScroller(context: Context) : LinearSmoothScroller(context) {
    override fun computeScrollVectorForPosition(targetPosition: Int): PointF = this@SmoothLinearLayoutManager
      .computeScrollVectorForPosition(targetPosition) ?: PointF()
    // SNAP_TO_START lines the target item's top up with the list's top, not the nearest edge.
    override fun getVerticalSnapPreference(): Int = LinearSmoothScroller.SNAP_TO_START
  }
}
