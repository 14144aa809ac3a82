/*
 * Contract for the pipeline screen. The view receives the list of pipeline items to display, and
 * the presenter only inherits the worker view provider.
 */
package com.teldaria.bluecrew.ui.screens.pipeline

import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract

interface PipelineContract {
  interface View : BaseContract.BaseView {
    fun showItems(items: List<PipelineItem>)
  }

  interface Presenter : WorkerScreenContract.WorkerViewProvider {
  }
}
