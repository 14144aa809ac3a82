/*
 * Holds four required sign-up strings and a link-verification flag that is false unless set.
 */
package com.teldaria.bluecrew.domain.models.bodies

class ValidateUserBody(
  val password: String,
  val phone: String,
  val username: String,
  val zipcode: String,
  val useLinkVerification: Boolean = false
)
