/*
 * The MVP contract for the login screen: the view shows field errors and hands off to signup, and
 * the presenter only supplies that view.
 */
package com.teldaria.bluecrew.ui.screens.login

import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.BaseScreenContract

interface LoginContract {

    interface LoginView : BaseScreenContract.ScreenView {

        fun showPhoneError(stringRes: Int)

        fun showEmailError(stringRes: Int)

        fun showPasswordError()

        fun proceedToSignUp(user: Answer.UserCreate?)
    }

    interface LoginPresenter : BaseScreenContract.ViewProvider

}
