/*
 * Immutable crew record holding an id, creation date, title and worker ids.
 */
package com.teldaria.bluecrew.data.models

import java.util.Date

data class MgrCrew(
    val id: Int,
    val createdAt: Date,
    val title: String,
    val workerIds: List<String>
)
