/*
 * Maps a login response to a User by calling the response's own toUser conversion.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.models.responses.LoginResponse

object LoginResponseMapper : (LoginResponse) -> User {
    override fun invoke(response: LoginResponse): User {
        return response.toUser()
    }
}
