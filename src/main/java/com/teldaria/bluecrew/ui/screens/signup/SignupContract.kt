/*
 * Declares the contract between the signup screen's presenter side and its view. Each display call
 * is tied to the SignupItem question it concerns, so the view can place results, added or removed
 * jobs and errors under that question. The view also exposes its width in dp and the current user,
 * which may be null.
 */
package com.teldaria.bluecrew.ui.screens.signup

import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.models.responses.GetWorkHistoryResponse
import com.teldaria.bluecrew.domain.models.responses.ReferralSourceResponse
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.WorkHistoryClass

interface SignupContract {
    interface SignupView : BaseScreenContract.ScreenView {
        /**
         * referralSources may be null while referralNames may not, so the names can be shown
         * without the response objects.
         */
        fun showReferralSources(question: SignupItem, referralSources: Array<ReferralSourceResponse>?, referralNames: Array<String>)
        fun showWorkHistory(question: SignupItem, workHistory: List<GetWorkHistoryResponse>)
        fun addQuestion(question: SignupItem, index: Int = -1)
        fun addWorkHistory(question: SignupItem, job: WorkHistoryClass)
        fun removeWorkHistory(question: SignupItem, deletedJob: WorkHistoryClass)
        fun showError(question: SignupItem, error: Throwable)
        val SCREEN_WIDTH_DP: Float
        val user: User?
    }

    interface SignupNavigator : BaseScreenContract.ViewProvider {

    }
}
