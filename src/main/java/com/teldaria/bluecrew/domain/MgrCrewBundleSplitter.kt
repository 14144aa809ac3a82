/*
 * Splits a CrewMapper into a pair with its crews first and its workers second, the shape
 * MgrSyncCompleteLogger accepts.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.MgrCrew
import com.teldaria.bluecrew.data.models.MgrWorker
import com.teldaria.bluecrew.domain.mappers.CrewMapper
import io.reactivex.functions.Function

object MgrCrewBundleSplitter : Function<CrewMapper, Pair<List<MgrCrew>, List<MgrWorker>>> {
    override fun apply(it: CrewMapper): Pair<List<MgrCrew>, List<MgrWorker>> {
        return it.toCrews() to it.toWorkers()
    }
}
