/*
 * Wraps a single integer crew id and nothing else.
 */
package com.teldaria.bluecrew.domain.models.bodies

class CrewDeleteBody (
        val crewId: Int
)
