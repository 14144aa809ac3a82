/*
 * Shows pipeline items as pages of a ViewPager, with a circle indicator and swipe-refresh.
 * setupDrawer tracks the screen and asks the presenter to observe pipelines, and item lists come
 * back through showItems. Clicks on item buttons are routed through onClick to accept, reject with
 * a reason, or open a map. Page changes keep the indicator position and the bottom margin in sync.
 */
package com.teldaria.bluecrew.ui.screens.pipeline

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.chat.dpToPx
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getStringArray
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.WorkerController
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemPagerAdapter
import com.teldaria.bluecrew.ui.base.widgets.listeners.PageChangeListener
import com.crashlytics.android.Crashlytics
import kotlinx.android.synthetic.main.controller_pipeline.view.*

class PipelineController @JvmOverloads constructor(bundle: Bundle? = null) : WorkerController(bundle),
    View.OnClickListener, PageChangeListener, PipelineContract.View {
  override val layoutRes: Int = R.layout.controller_pipeline
  val presenter = PipelinePresenter(this)

  // The adapter gets this controller, which acts as the click and page listener for the item views
  // it creates.
  private val adapter = ItemPagerAdapter<PipelineItem>(this)

  // A non-null id makes showItems jump to that pipeline once, the first time it appears in a
  // delivered list.
  constructor(pipelineId: String?) : this(bundleOf("BUNDLE_PIPELINE_ID" to pipelineId))

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
    val view = super.onCreateView(inflater, container)
    navigationBarColor = getColor(R.color.primary_600)

    view.viewPager.adapter = adapter
    view.viewPager.addOnPageChangeListener(this@PipelineController)
    return view
  }

  override fun setupDrawer(view: View) {
    super.setupDrawer(view)
    trackScreen("pipeline", "PipelineController")
    presenter.observePipelines()
  }

  override fun onDestroyView(view: View) {
    // Removes the listener registered in onCreateView, so a destroyed view stops calling
    // onPageSelected.
    view.viewPager.clearOnPageChangeListeners()
    super.onDestroyView(view)
  }

  override fun showItems(items: List<PipelineItem>) {
    view?.run {
      circleIndicator.count = items.size

      // With no items, the refresh indicator is shown for 200 ms and then this controller is
      // popped. The adapter keeps its previous items. Failures from popping are reported only when
      // reportNonNetworkError returns true.
      if (items.isEmpty()) {
        val refresher = swipeRefresh.takeIf { it != null }
        refresher?.isRefreshing = true
        Handler(Looper.getMainLooper()).postDelayed({
          refresher?.isRefreshing = false
          try {
            router.popController(this@PipelineController)
          } catch (e: Exception) {
            if (e.reportNonNetworkError()) Crashlytics.logException(e.fillInStackTrace())
          }
        }, 200)
      } else
        adapter.items = items

      // Realigns the indicator with the current page after the item count may have changed.
      circleIndicator?.position = viewPager.currentItem

      val specificId = args.getString("BUNDLE_PIPELINE_ID")
      if (specificId != null) {
        val position = items.indexOfFirst { it.pipelineId == specificId }
        if (position != -1)
          viewPager.setCurrentItem(position, true)
        // The id is removed whether or not it was found, so later updates don't keep jumping. For
        // example, with ids [a, b, c] and "c" requested, the pager moves to position 2.
        args.remove("BUNDLE_PIPELINE_ID")
      }
    }
  }

  override fun onClick(v: View) {
    // Item views are tagged either with the item id or with a Pair whose first value is the id
    val pipeline = adapter.items.run {
      firstOrNull {
        it.viewType == v.tag as? Int || it.viewType == (v.tag as? Pair<*, *>)?.first
      }
    } ?: return

    // The click is ignored when no item matches the tag, so every branch below has a pipeline.
    when (v.id) {
      R.id.bAccept -> {
        logEvent(FirebaseEvent.PIPELINE_ACCEPT)
        // The flag is true when the button's text colour differs from black_t19.
        presenter.onAcceptClick(pipeline, (v as TextView).currentTextColor != getColor(R.color.black_t19))
      }
      R.id.bReject -> {
        logEvent(FirebaseEvent.PIPELINE_REJECT)
        showSheet(Alert(titleId = R.string.alert_reject_title) {
          // The remove button stays disabled until a reason is picked, so reason is never sent
          // empty through this dialog.
          var reason = ""
          setSingleChoiceAction(R.array.alert_cancel_reasons) { _, it ->
            setPositiveEnabled(true)
            reason = getStringArray(R.array.alert_cancel_reasons)[it]
          }
          setPositiveEnabled(false)
          setNegativeAction(R.string.btn_back)
          setPositiveAction(R.string.btn_remove) {
            presenter.onRejectClick(pipeline, reason)
          }
        })
      }
      // The map dialog only opens when the pipeline has coordinates, and otherwise the click does
      // nothing.
      R.id.pipelineMap -> pipeline.coords?.let { coordinates ->
        showSheet(Alert(messageId = R.string.alert_location_approx_msg, titleId = R.string.alert_location_approx_title) {
          setNegativeAction()
          setPositiveAction(R.string.btn_go) {
            openMapsAt(coordinates)
          }
        })
      }
    }
  }

  // The bottom margin is 24dp when there is more than one item, for example 3 items, and 0 when
  // there is one or none. It is applied only on page selection.
  private fun updateMargins() {
    view?.swipeRefresh?.run {
      val layoutParams = layoutParams as ViewGroup.MarginLayoutParams
      val marginBottom = if (adapter.items.size > 1) dpToPx(24) else 0
      layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, marginBottom)
      this.layoutParams = layoutParams
    }
  }

  override fun onPageSelected(position: Int) {
    view?.circleIndicator?.position = position
    updateMargins()
  }

  companion object
}
