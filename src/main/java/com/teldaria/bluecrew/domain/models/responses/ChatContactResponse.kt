/*
 * Holds a status and an optional array of contacts. Every field in both classes defaults to null,
 * so any of them may be absent.
 */
package com.teldaria.bluecrew.domain.models.responses

class ChatContactResponse(
  val status: String? = null,
  val response: Array<ContactResponse>? = null,
) {
  class ContactResponse(
    val userId: String? = null,
    val userName: String? = null,
    val status: Int? = null,
    val imageLink: String? = null,
    val email: String? = null,
  )
}
