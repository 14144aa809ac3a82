/*
 * Holds one work-history entry; length and end year may be null, but skills may not.
 */
package com.teldaria.bluecrew.domain.models.responses

class GetWorkHistoryResponse(
  val id: Int,
  val company_name: String,
  val title: String,
  val length: String?,
  val end_year: String?,
  val skills: Array<String>,
)
