/*
 * Wraps the current screen as a string for showCurrentScreen.
 */
package com.teldaria.bluecrew.ui.screens.detail

data class DetailUiCurrentScreen(val currentScreen: String) : DetailUiModel()
