/*
 * Holds a crew id with an array of user strings but no name.
 */
package com.teldaria.bluecrew.domain.models.bodies

class CrewUsersBody (
        val crewId: Int,
        val users: Array<String>
)
