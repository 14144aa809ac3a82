/*
 * Read-only bundle of three required strings: phone, username and zipcode.
 */
package com.teldaria.bluecrew.domain.models.bodies

class CreateLeadBody (
        val phone: String,
        val username: String,
        val zipcode: String
)
