/*
 * Holds one flag, promptRating, which is false unless set.
 */
package com.teldaria.bluecrew.domain.models.responses

class ClockResponse(
  val promptRating: Boolean = false,
)
