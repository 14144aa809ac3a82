/*
 * Declares the privacy screen's view and presenter roles on top of the shared base and
 * worker-screen contracts.
 */
package com.teldaria.bluecrew.ui.screens.privacy

import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract

interface PrivacyContract {

    interface PrivacyView : BaseContract.BaseView

    interface PrivacyPresenter : WorkerScreenContract.WorkerViewProvider
}
