/*
 * Logs a debug message when the pipeline list arrives, without reading the list.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.Pipeline
import com.teldaria.bluecrew.domain.chat.logDebug
import io.reactivex.functions.Consumer

object SyncCompleteLogger : Consumer<List<Pipeline>> {
    override fun accept(list: List<Pipeline>) {
        BlueCrewApi.logDebug("sync complete")
    }
}
