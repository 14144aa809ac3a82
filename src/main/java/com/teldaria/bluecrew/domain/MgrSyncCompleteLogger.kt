/*
 * Logs a debug message once the pair of manager crews and workers arrives; the contents of the
 * pair are never inspected.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.domain.chat.logDebug
import io.reactivex.functions.Consumer

object MgrSyncCompleteLogger : Consumer<Pair<List<MgrCrew>, List<MgrWorker>>> {
    override fun accept(pair: Pair<List<MgrCrew>, List<MgrWorker>>) {
        BlueCrewApi.logDebug("mgr sync complete")
    }
}
