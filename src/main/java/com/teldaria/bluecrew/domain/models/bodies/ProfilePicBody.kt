/*
 * Wraps one picture as a base64 string in a single field.
 */
package com.teldaria.bluecrew.domain.models.bodies

class ProfilePicBody (
        val profilePicture_base64: String
)
