package com.teldaria.bluecrew.ui.base

import java.util.Date

/**
 * The worker screens' view: WorkerController implements it for every screen in the worker drawer.
 */
interface BaseContract {

    interface BaseView : WorkerScreenContract.WorkerScreenView {
        fun formatTimeAgo(now: Date, date: Date): String
        fun navigateToAccount(fromSignup: Boolean = false)
        fun navigateToPayroll(showBackButton: Boolean = false)
        fun navigateToPipeline(focusShiftId: String? = null)
        fun navigateToPrivacy(showBackButton: Boolean = false)
        fun navigateToReviewShift(jobId: String, companyName: String)
        fun navigateToRulesFaqs(showBackButton: Boolean = false)
    }
}
