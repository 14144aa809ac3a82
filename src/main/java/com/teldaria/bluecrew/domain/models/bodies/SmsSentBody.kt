/*
 * Holds one message text with an array of nested name-and-phone contacts.
 */
package com.teldaria.bluecrew.domain.models.bodies

class SmsSentBody (
        val customMsg: String,
        val contacts: Array<Contact>
) {

	class Contact(
		val name: String,
		val phone: String
	)

}
