/*
 * writeString deletes the stored pipeline whose id was given to the constructor.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase

internal class DbStringWriter(private val pipelineId: String) {

    fun AppDatabase.writeString() {
        pipelineStore().deletePipeline(pipelineId)
    }
}
