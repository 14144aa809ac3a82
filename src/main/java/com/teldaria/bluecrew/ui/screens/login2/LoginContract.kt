/*
 * Contract between the login presenter and its screen: show an error or move to the next screen.
 */
package com.teldaria.bluecrew.ui.screens.login2

import com.teldaria.bluecrew.ui.base.BaseScreenContract

interface LoginContract {
    interface LoginViewProvider : BaseScreenContract.ViewProvider

    interface LoginView : BaseScreenContract.ScreenView {
        fun showError(error: String)
        fun showNextScreen()
    }
}
