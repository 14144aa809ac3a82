/*
 * Holds a user's status, name, location, points total and profile picture, with null or zero
 * defaults.
 */
package com.teldaria.bluecrew.domain.models.responses

import java.util.HashMap

/**
 * intercom values are typed Any, so each entry must be checked and cast before use.
 */
data class UserStatusResponse (
    val latitude: Double = 0.0,
    val longitude: Double = 0.0,
    val firstName: String? = null,
    val lastName: String? = null,
    val intercom: HashMap <String, Any>?=null,
    val pointsTotal: Int   = 0,
    val profilePic: String? = null,
    val status: String? = null
)
