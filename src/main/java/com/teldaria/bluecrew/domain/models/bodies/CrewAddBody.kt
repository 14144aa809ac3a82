/*
 * Pairs a crew name with an array of user strings.
 */
package com.teldaria.bluecrew.domain.models.bodies

class CrewAddBody (
        val name: String,
        val users: Array<String>
)
