/*
 * Holds an entry id, company, title, length, a nullable end date and integer skill ids.
 */
package com.teldaria.bluecrew.domain.models.bodies

class EditWorkHistoryBody (
        val id: Int,
        val company_name: String,
        val title: String,
        val length: String,
        val end_date: String?,
        val skills: Array<Int>
)
