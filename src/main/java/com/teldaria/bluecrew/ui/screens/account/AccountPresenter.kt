/*
 * Holds its controller typed only as the account view interface and returns it as screenView.
 */
package com.teldaria.bluecrew.ui.screens.account

import com.teldaria.bluecrew.ui.base.BaseDemoFragment

class AccountPresenter(
  controller: AccountController
) : BaseDemoFragment(), AccountContract.AccountPresenterContract {

  private val view: AccountContract.AccountViewContract = controller
  override val screenView: AccountContract.AccountViewContract get() = view
}
