/*
 * Welcome screen that hides its dev-mode label and, once attached, lets the presenter choose the
 * next screen. Because showProgress is overridden to call showLogin, every presenter call to
 * showProgress opens login.
 */
package com.teldaria.bluecrew.ui.screens.welcome

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.ui.base.BaseController

class WelcomeController : BaseController(), WelcomeContract.WelcomeView {

    //region HELPERS/PRESENTERS

    val presenter: WelcomePresenter = WelcomePresenter(this)

    //endregion

    //region LIFECYCLE

    override val layoutRes = R.layout.controller_welcome
    val toolbarEnabled = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup): View {
        val view = super.onCreateView(inflater, container)
        contentBackground = getColor(R.color.primary)

        // The dev-mode label is always hidden on this screen.
        with(view.findViewById<TextView>(R.id.tvDevMode)) {
            visibility = View.GONE
        }

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        trackScreen("welcome", "WelcomeController")
        // Runs after super.onAttach, so the view exists when the presenter shows progress or
        // navigates.
        presenter.checkUserAndNavigate()
    }

    //endregion

    override fun showProgress() = showLogin()

}
