/*
 * Value type; as a data class, its equality covers all four fields.
 */
package com.teldaria.bluecrew.ui.screens.mgrworkforce

import java.util.Date

data class MgrWorkforceCrewItem(
    val createdAt: Date,
    val id: Int,
    val title: String,
    val workerIds: List<String>
)
