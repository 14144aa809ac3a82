/*
 * Declares the provider and view roles for the welcome screen.
 */
package com.teldaria.bluecrew.ui.screens.welcome

import com.teldaria.bluecrew.ui.base.BaseScreenContract

interface WelcomeContract {

    interface ViewProvider : BaseScreenContract.ViewProvider

    interface WelcomeView : BaseScreenContract.ScreenView

}
