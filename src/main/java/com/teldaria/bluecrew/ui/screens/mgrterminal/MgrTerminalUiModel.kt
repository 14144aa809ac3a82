/*
 * Holds the values the manager terminal screen shows: countdown, code, colour and clock text.
 */
package com.teldaria.bluecrew.ui.screens.mgrterminal

import java.util.Date

data class MgrTerminalUiModel(
    val countdownRemaining: Int,
    val codeColor: Int,
    val clockDate: String,
    val clockTime: CharSequence,
    val code: Int,
    val codeExpiresAt: Date?
)
