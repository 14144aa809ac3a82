package com.teldaria.bluecrew.ui.screens.rulesfaqs

import com.teldaria.bluecrew.ui.base.BaseContract
import com.teldaria.bluecrew.ui.base.WorkerScreenContract

/**
 * Groups the view and presenter interfaces for the rules and FAQs screen.
 */
interface RulesFaqsContract{

    // Implemented by the controller
    interface RulesFaqsContractView : BaseContract.BaseView

    // Implemented by the presenter
    interface RulesFaqsContractPresenter : WorkerScreenContract.WorkerViewProvider
}
