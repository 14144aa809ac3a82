package com.teldaria.bluecrew.ui.screens.tos

import com.teldaria.bluecrew.ui.base.BaseScreenHelper

class TosPresenter(controller: TosController) : BaseScreenHelper(), TosContract.ViewProvider {

    /**
     * Stored as TosView so this presenter reaches the controller only through the screen contract.
     */
    private val view: TosContract.TosView = controller

    //region SCREEN VIEW HELPER

    override val screenView get() = getTosView()

    //endregion

    //region TOS VIEW PROVIDER

    fun getTosView() = view

    //endregion

}
