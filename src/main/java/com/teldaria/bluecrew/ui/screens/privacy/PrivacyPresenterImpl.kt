/*
 * Privacy presenter whose only own member returns the given controller as its view.
 */
package com.teldaria.bluecrew.ui.screens.privacy

import com.teldaria.bluecrew.ui.base.BaseDemoFragment

class PrivacyPresenterImpl(controller: PrivacyController) : BaseDemoFragment(),
    PrivacyContract.PrivacyPresenter {

    override val screenView: PrivacyContract.PrivacyView = controller

}
