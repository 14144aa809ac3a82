/*
 * Holds a crew id with a name and an array of user strings.
 */
package com.teldaria.bluecrew.domain.models.bodies

class CrewUpdateBody (
        val crewId: Int,
        val name: String,
        val users: Array<String>
)
