/*
 * Holds an optional token and external id, and an id that defaults to 0.
 */
package com.teldaria.bluecrew.domain.models.responses

class CreateUserResponse(
  val authToken: String? = null,
  val externalId: String? = null,
  val id: Int = 0,
)
