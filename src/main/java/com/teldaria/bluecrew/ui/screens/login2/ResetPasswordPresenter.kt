/*
 * Sends a password-reset request for an email and reports the outcome to ForgotPasswordController.
 * On both success and failure it sets the message color to green and shows the success text. Only
 * the logged analytics event differs between the two outcomes.
 */
package com.teldaria.bluecrew.ui.screens.login2

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.data.util.observeOnMainThread
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.base.BaseScreenHelper
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.teldaria.bluecrew.ui.base.extensions.refreshWhileCompleting

class ResetPasswordPresenter(controller: ForgotPasswordController) : BaseScreenHelper(), ResetPasswordContract.ResetPasswordViewProvider {
    val view: ResetPasswordContract.ResetPasswordView = controller

    override val screenView get() = view

    fun requestReset(email: String) {
        // A new request is ignored while one is still refreshing, so repeated taps send no
        // duplicate requests.
        if (isRefreshing()) return
        val subscription = BlueCrewApi.requestPasswordReset(email)
                .observeOnMainThread()
                .refreshWhileCompleting { view.refreshLayout }
                .subscribe(
                        {
                            // setErrorColor has to come before showResetSuccess, which reads the
                            // stored color when it paints the message.
                            view.setErrorColor(R.color.confirm_green)
                            view.showResetSuccess()
                            logEvent(FirebaseEvent.AUTH_FORGOTPASSWORD_CLICKRESETPASSWORD)
                        },
                        {
                            // A failed request shows the same success message
                            view.setErrorColor(R.color.confirm_green)
                            view.showResetSuccess()
                            logEvent(FirebaseEvent.AUTH_FORGOTPASSWORD_CLICKBACKTOLOGIN)
                        }
                )
        // Ties the request's subscription to the view's disposable container.
        subscription.addTo(view.disposable)
    }
}
