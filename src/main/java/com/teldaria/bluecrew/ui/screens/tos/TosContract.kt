/*
 * Declares the provider and view roles for the terms-of-service screen.
 */
package com.teldaria.bluecrew.ui.screens.tos

import com.teldaria.bluecrew.ui.base.BaseScreenContract

interface TosContract {

    interface ViewProvider : BaseScreenContract.ViewProvider

    interface TosView : BaseScreenContract.ScreenView

}
