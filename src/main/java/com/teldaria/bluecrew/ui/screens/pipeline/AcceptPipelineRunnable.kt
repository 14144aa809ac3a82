/*
 * Runs after a delay to end the refresh spinner and delete one pipeline from the local store
 * inside a database transaction, so an accepted pipeline disappears from the list without a server
 * call.
 */
package com.teldaria.bluecrew.ui.screens.pipeline

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics

class AcceptPipelineRunnable(
    private val layout: SwipeRefreshLayout?,
    private val pipeline: PipelineItem
) : Runnable {

    override fun run() {
        // The spinner is cleared before the transaction, so it stops even if the delete throws.
        layout?.isRefreshing = false
        try {
            DatabaseHelper
                .runTransaction { pipelineStore().deletePipeline(pipeline.pipelineId) }
        } catch (e: Exception) {
            // Errors are caught here and reported only when reportNonNetworkError() returns true.
            if (e.reportNonNetworkError())
                Crashlytics.logException(e.fillInStackTrace())
        }
    }

}
