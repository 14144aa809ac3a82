/*
 * Decides where the welcome screen goes, based on the session user. No user or an unfinished
 * signup goes to showProgress, and a demo user goes straight to the schedule. Any other user first
 * has its status fetched from BlueCrewApi. Only after that call ends, on success or on error, is
 * the session read again to choose between showProgress and the schedule.
 */
package com.teldaria.bluecrew.ui.screens.welcome

import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.BlueCrewApi
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.ui.base.BaseScreenHelper
import com.teldaria.bluecrew.ui.base.extensions.addTo
import com.crashlytics.android.Crashlytics

class WelcomePresenter(controller: WelcomeController) : BaseScreenHelper(), WelcomeContract.ViewProvider {

    private val view: WelcomeContract.WelcomeView = controller

    //region SCREEN VIEW HELPER

    override val screenView get() = getWelcomeView()

    //endregion

    //region WELCOME VIEW PROVIDER

    fun getWelcomeView() = view

    //endregion

    //region USER STATE ACTIONS

    fun checkUserAndNavigate() {
        val user = SessionManager.currentUser

        when {
            user == null || user.isInSignup -> {
                getWelcomeView().showProgress()
            }
            user.isDemo -> {
                getWelcomeView().navSchedule()
            }
            else -> {
                updateUserAndNavigate(user)
            }
        }
    }

    private fun updateUserAndNavigate(user: User) {
        val disposable = BlueCrewApi.getUserStatus(user)
            .doFinally {
                // Reads the session again instead of using the passed user, so a user now on the
                // region waitlist goes to showProgress even though it was not in signup before the
                // call.
                val currentUser = SessionManager.currentUser
                when {
                    currentUser == null
                            || currentUser.isInSignup
                            || currentUser.status == AccountStatus.REGION_WAITLIST -> {
                        getWelcomeView().showProgress()
                    }
                    else -> {
                        getWelcomeView().navSchedule()
                    }
                }
            }
            .subscribe(
                {},
                { e ->
                    if (e.reportNonNetworkError()) {
                        Crashlytics.logException(e.fillInStackTrace())
                    }
                }
            )

        // Added to the view's disposable holder.
        disposable.addTo(getWelcomeView().disposable)
    }

    //endregion

}
