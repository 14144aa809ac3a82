/*
 * Contract for the reset-password screen: the presenter sets the message color, then asks for the
 * success message.
 */
package com.teldaria.bluecrew.ui.screens.login2

import com.teldaria.bluecrew.ui.base.BaseScreenContract

interface ResetPasswordContract {
    interface ResetPasswordViewProvider : BaseScreenContract.ViewProvider

    interface ResetPasswordView : BaseScreenContract.ScreenView {
        fun setErrorColor(color: Int)

        fun showResetSuccess()
    }
}
