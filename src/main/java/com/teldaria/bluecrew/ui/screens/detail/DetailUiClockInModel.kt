/*
 * State the view needs to render the clock-in control, including whether it is hidden.
 */
package com.teldaria.bluecrew.ui.screens.detail

data class DetailUiClockInModel(
    val bgColor: Int,
    val icon: Int,
    val isHidden: Boolean,
    val isTerminalCodeListenerActive: Boolean,
    val tag: Int,
    val text: String
) : DetailUiModel()
