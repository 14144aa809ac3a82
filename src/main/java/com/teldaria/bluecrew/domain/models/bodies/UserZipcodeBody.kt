/*
 * Wraps one zipcode as a String, so leading zeros are kept.
 */
package com.teldaria.bluecrew.domain.models.bodies

class UserZipcodeBody(val zipcode: String)
