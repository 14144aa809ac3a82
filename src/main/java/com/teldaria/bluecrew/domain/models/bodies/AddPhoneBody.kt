/*
 * Wraps a single phone number string in one immutable field.
 */
package com.teldaria.bluecrew.domain.models.bodies

class AddPhoneBody(
    val phone_number: String
)
