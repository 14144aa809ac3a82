/*
 * Groups one work-history entry's fields, with skills as integer IDs.
 */
package com.teldaria.bluecrew.domain.models.bodies

class AddWorkHistoryBody(
    val company_name: String,
    val title: String,
    val length: String,
    val end_date: String?,
    val skills: Array<Int>
)
