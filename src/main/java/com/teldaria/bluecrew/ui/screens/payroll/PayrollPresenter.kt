/*
 * Presenter for the payroll screen. It keeps the controller as its view and returns that view as
 * the screenView that the worker provider contract asks for.
 */
package com.teldaria.bluecrew.ui.screens.payroll

import com.teldaria.bluecrew.ui.base.BaseDemoFragment
import com.teldaria.bluecrew.ui.base.BaseScreenContract

class PayrollPresenter(controller: PayrollController) : BaseDemoFragment(), PayrollContract.Presenter {
  private val view: PayrollContract.View = controller

  override val screenView: BaseScreenContract.ScreenView get() = getView()

  fun getView(): PayrollContract.View = view
}
