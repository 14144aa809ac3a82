/*
 * Wraps the list items that are passed to showJobs.
 */
package com.teldaria.bluecrew.ui.screens.detail

import com.teldaria.bluecrew.ui.base.widgets.adapter.ListItem

data class DetailUiJobModel(val items: List<ListItem>) : DetailUiModel()
