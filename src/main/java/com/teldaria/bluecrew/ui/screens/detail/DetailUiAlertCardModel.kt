/*
 * Alert card model with two colour ints and text that may be null.
 */
package com.teldaria.bluecrew.ui.screens.detail

data class DetailUiAlertCardModel(
    val cardBgColor: Int,
    val bgColor: Int,
    val text: CharSequence?) : DetailUiModel()
