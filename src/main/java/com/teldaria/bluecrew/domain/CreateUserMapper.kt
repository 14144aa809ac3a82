/*
 * Turns a create-user response into a User by combining the server's id, token and external id
 * with the name and email given to the constructor, and records the new id in shared prefs.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.enums.AccountType
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.models.responses.CreateUserResponse
import io.reactivex.functions.Function

class CreateUserMapper(private val email: String, private val firstName: String, private val lastName: String) : Function<CreateUserResponse, User> {
    override fun apply(it: CreateUserResponse): User {
        // A null or blank token, such as one made only of spaces, aborts the mapping with an
        // exception before anything is written to prefs.
        if (it.authToken == null || it.authToken.isBlank()) {
            throw IllegalStateException("Failed to create user: authToken null")
        }
        prefs.putPrefs(
                Pair("SAVED_CREATE_ID", it.id.toString()))
        return User(AccountType.BLUECREW, Address("", 0.0, 0.0, "",
                "", "", ""), it.authToken, externalId = it.externalId
                ?: "", internal_id = it.id, firstName = firstName, lastName = lastName, email = email, phone = "")
    }
}
