/*
 * Runs after login in a fixed order: it saves the internal id to prefs, hands the user's auth
 * token to BlueCrewApi, and only then requests the user's status.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import io.reactivex.functions.Function
import io.reactivex.Single

object UserLoginHandler : Function<User, Single<User>> {
    override fun apply(it: User): Single<User> {
        prefs.putPrefs(
                Pair("SAVED_CREATE_ID", it.internal_id.toString()))
        BlueCrewApi.updateApi(it.authToken)
        return BlueCrewApi.getUserStatus(it)
    }
}
