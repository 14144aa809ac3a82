/*
 * Wraps a single required body string in an immutable holder.
 */
package com.teldaria.bluecrew.domain.models.bodies

class UserUpdatesBody(
  val body: String,
)
