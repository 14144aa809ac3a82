/*
 * writeString removes the stored pipeline matching the id passed at construction.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.AppDatabase

internal class DbStringWriterAlt(private val pipelineId: String) {

    fun AppDatabase.writeString() {
        pipelineStore().deletePipeline(pipelineId)
    }
}
