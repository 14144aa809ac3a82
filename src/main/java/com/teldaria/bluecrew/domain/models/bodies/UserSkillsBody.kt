/*
 * Carries a bio and two intent strings together as one immutable value.
 */
package com.teldaria.bluecrew.domain.models.bodies

class UserSkillsBody(
  val bio: String,
  val employerIntent: String,
  val intent: String,
)
