/*
 * Merges a status response into a copy of the user, passes the result and the response's intercom
 * attributes to SessionManager, and then asks Firebase for the instance id whose token
 * FcmTokenListener registers.
 */
package com.teldaria.bluecrew.domain

import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.models.responses.UserStatusResponse
import com.google.firebase.iid.FirebaseInstanceId
import io.reactivex.functions.Function

class UserStatusMerger(private val user: User) : Function<UserStatusResponse, User> {
    override fun apply(r: UserStatusResponse): User {
        // Coordinates, points and the profile picture always come from the response, while a null
        // first or last name keeps the old value.
        val user = user.copy(address = user.address.copy(latitude = r.latitude, longitude = r.longitude),
                firstName = r.firstName ?: user.firstName,
                lastName = r.lastName ?: user.lastName,
                pointsTotal = r.pointsTotal,
                profileUrl = r.profilePic,
                status = r.status?.let {
                    // valueOf is case-sensitive and throws on an unrecognized name, which becomes
                    // null here so that the previous status is kept.
                    try {
                        AccountStatus.valueOf(it)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } ?: user.status)
        SessionManager.updateUser(newUser = user, userAttributes = r.intercom)
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(FcmTokenListener)
        return user
    }
}
