/*
 * Holds the rules and FAQs controller as its view and exposes it as the screen view by casting it
 * to BaseScreenContract.ScreenView.
 */
package com.teldaria.bluecrew.ui.screens.rulesfaqs

import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.BaseScreenContract

class RulesFaqsPresenter(controller: RulesFaqsController) : BaseDemoFragment(), RulesFaqsContract.RulesFaqsContractPresenter {

    private val view: RulesFaqsContract.RulesFaqsContractView = controller

    override val screenView get() = getView() as BaseScreenContract.ScreenView

    fun getView() = view

}
