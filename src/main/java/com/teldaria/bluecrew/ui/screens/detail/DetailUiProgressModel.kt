/*
 * Progress model for showProgress, holding clock-in state, visibility, an int progress and total
 * time as text.
 */
package com.teldaria.bluecrew.ui.screens.detail

data class DetailUiProgressModel(
    val isClockedIn: Boolean,
    val isVisible: Boolean,
    val progress: Int,
    val totalTime: String
) : DetailUiModel()
