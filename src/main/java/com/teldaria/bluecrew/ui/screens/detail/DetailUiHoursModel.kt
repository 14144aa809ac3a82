/*
 * Hours model whose item list may be null as well as empty.
 */
package com.teldaria.bluecrew.ui.screens.detail

import com.teldaria.bluecrew.ui.screens.detail.hours.DetailHoursItem

data class DetailUiHoursModel(
    val items: MutableList<DetailHoursItem>?
) : DetailUiModel()
