/*
 * Runs after a delay to end the refresh spinner and delete one pipeline from the local store, the
 * same steps as the accept runnable, so a rejected pipeline leaves the list.
 */
package com.teldaria.bluecrew.ui.screens.pipeline

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.domain.DatabaseHelper
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics

class RejectPipelineRunnable(
    private val layout: SwipeRefreshLayout?,
    private val pipeline: PipelineItem
) : Runnable {

    override fun run() {
        // Cleared first, so the spinner stops even when the delete fails.
        layout?.isRefreshing = false
        try {
            DatabaseHelper
                .runTransaction { pipelineStore().deletePipeline(pipeline.pipelineId) }
        } catch (e: Exception) {
            // Errors are caught here and logged only when reportNonNetworkError() returns true.
            if (e.reportNonNetworkError())
                Crashlytics.logException(e.fillInStackTrace())
        }
    }

}
