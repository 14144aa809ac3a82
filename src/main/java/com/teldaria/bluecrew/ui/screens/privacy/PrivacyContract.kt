package com.teldaria.bluecrew.ui.screens.privacy

import com.teldaria.bluecrew.ui.base.BaseContract

/**
 * Neither interface adds members beyond the base contracts.
 */
interface PrivacyContract {

    interface PrivacyView : BaseContract.PresenterCallback

    interface PrivacyPresenter : BaseContract.BaseDemoPresenter
}
