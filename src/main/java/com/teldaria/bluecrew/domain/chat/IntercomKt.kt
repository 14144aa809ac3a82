/*
 * Signs a user into Intercom as an identified user, copying only non-blank profile fields and any
 * custom attributes into the registration.
 */
package com.teldaria.bluecrew.domain.chat

import com.teldaria.bluecrew.data.models.User
import io.intercom.android.sdk.Intercom
import io.intercom.android.sdk.UserAttributes
import io.intercom.android.sdk.identity.Registration

fun Intercom.registerIntercomUser(user: User, customAttributes: Map<String, Any?>?) {
    // Always log out any previous user first.
    logout()
    // logout has already run, so a demo user or one with a blank externalId leaves Intercom with
    // no identified user.
    if (user.isDemo || user.externalId.isBlank())
        return

    val registration = Registration().withUserId(user.externalId)

    val attributes = UserAttributes.Builder()
            .withUserId(user.externalId)
            .apply {
                if (user.email.isNotBlank()) {
                    withEmail(user.email)
                }
                if (user.name.isNotBlank()) {
                    withName(user.name)
                }
                if (user.phone.isNotBlank()) {
                    withPhone(user.phone)
                }
                // A null or empty map adds no custom attributes.
                if (!customAttributes.isNullOrEmpty()) {
                    withCustomAttributes(customAttributes)
                }
            }.build()
    registration.withUserAttributes(attributes)
    // The email is set on both the attributes and the registration, and only when it is non-blank.
    if (user.email.isNotBlank()) {
        registration.withEmail(user.email)
    }
    registerIdentifiedUser(registration)
}
