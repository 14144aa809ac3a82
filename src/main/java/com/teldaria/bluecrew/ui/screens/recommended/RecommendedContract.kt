/*
 * Declares what the recommended-job presenter may ask of its screen: show list items, show or hide
 * a map, and restyle the accept button.
 */
package com.teldaria.bluecrew.ui.screens.recommended

import com.teldaria.bluecrew.data.models.Coordinates
import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract
import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

interface RecommendedContract {
  interface RecommendedView: BaseContract.BaseView {
    fun showItems(items: List<ListItem>)
    fun showMap(coordinates: Coordinates?)
    fun setAcceptButton(colorRes: Int, iconRes: Int, textRes: Int)
  }

  interface RecommendedPresenter : WorkerScreenContract.WorkerViewProvider
}
