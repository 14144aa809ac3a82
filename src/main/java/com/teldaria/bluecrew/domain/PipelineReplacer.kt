/*
 * Swaps the stored pipelines for the given list by clearing the store, then saving.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Pipeline

internal object PipelineReplacer {

    fun AppDatabase.replacePipelines(list: List<Pipeline>) {
        pipelineStore().clear()
        pipelineStore().savePipelines(list)
    }
}
