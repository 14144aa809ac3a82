/*
 * Holds one required integer insert id and nothing else.
 */
package com.teldaria.bluecrew.domain.models.responses

class AddWorkHistoryResponse(
  val insertId: Int,
)
