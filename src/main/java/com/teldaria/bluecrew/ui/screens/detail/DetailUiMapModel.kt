/*
 * Map model passed to showMap; its coordinates may be null.
 */
package com.teldaria.bluecrew.ui.screens.detail

import com.teldaria.bluecrew.data.models.Coordinates

data class DetailUiMapModel(val coords: Coordinates?) : DetailUiModel()
