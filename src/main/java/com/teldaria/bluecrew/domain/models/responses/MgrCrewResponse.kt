/*
 * Holds a crew's creation date, id, name and member list. Every field has a default, so a crew
 * with missing values still builds.
 */
package com.teldaria.bluecrew.domain.models.responses

import java.util.Date

class MgrCrewResponse(
        val createdAt: Date? = null,
        val id: Int = 0,
        val name: String? = null,
        val users: Array<WorkerResponse>? = null){

        /**
         * Unlike the crew id's default of 0, a worker's user_id defaults to -1.
         */
        class WorkerResponse(
                val user_id: Int = -1,
                val external_id: String? = null,
                val first_name: String? = null,
                val last_name: String? = null,
                val profile_picture_url: String? = null)
}
