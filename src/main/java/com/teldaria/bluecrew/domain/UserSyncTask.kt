/*
 * Runnable that syncs one user's data from the API into the database and picks a request chain by
 * role. Managers load company jobs, then crew; other users load browse jobs, scheduled jobs and
 * pipelines, each step starting only after the previous one emits.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics

public class UserSyncTask(private val user: User, private val database: AppDatabase) : Runnable {

    override fun run() {
        // Runs before the demo check, so even demo users get the token applied.
        BlueCrewApi.updateApi(user.authToken)

        // Demo users stop here and fetch nothing.
        if (user.isDemo) return

        // A blank id skips all fetching; the error is only reported, never thrown.
        if (user.externalId.isBlank()) {
            val e = IllegalStateException("userId is blank during sync")
            if (e.reportNonNetworkError()) {
                Crashlytics.logException(e.fillInStackTrace())
            }
        } else if (user.isManager) {

            // An error at any step ends the chain at SyncErrorReporter.
            BlueCrewApi.getCompanyJobs(database, user.companyId)
                    .flatMap { BlueCrewApi.getCrew(database) }
                    .subscribe(MgrSyncCompleteLogger, SyncErrorReporter)
        } else {
            BlueCrewApi.browseJobs(database, user.externalId)
                    .flatMap { BlueCrewApi.getScheduledJobs(database, user.externalId) }
                    .flatMap { BlueCrewApi.getPipelines(database, user.externalId) }
                    .subscribe(SyncCompleteLogger, SyncFailureReporter)
        }
    }
}
