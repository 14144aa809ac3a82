/*
 * Sealed root of the detail UI models, so a when over them can be exhaustive.
 */
package com.teldaria.bluecrew.ui.screens.detail

sealed class DetailUiModel
