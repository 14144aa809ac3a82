/*
 * Wraps the single integer id of one work history entry.
 */
package com.teldaria.bluecrew.domain.models.bodies

class DeleteWorkHistoryBody (
        val id: Int
)
