/*
 * Pairs a Job with a Workshift as a detail screen UI model.
 */
package com.teldaria.bluecrew.ui.screens.detail

import com.teldaria.bluecrew.data.models.Job
import com.teldaria.bluecrew.data.models.Workshift

data class DetailJobModel(
    val job: Job,
    val ws: Workshift) : DetailUiModel()
