/*
 * Worker profile with an optional phone number and photo URL. It has a demo factory and a display
 * name built lazily from the first and last names.
 */
package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.enums.Favorite

data class MgrWorker(
    val id: Int,
    val externalId: String,
    val favorite: Favorite,
    val firstName: String,
    val lastName: String,
    val phone: String?,
    val profileUrl: String?,
) {

    companion object {
        fun createDemo(
            id: Int,
            externalId: String,
            favorite: Favorite = Favorite.DEFAULT,
            firstName: String = "",
            profileUrl: String? = null,
            lastName: String = "",
            phone: String? = null
        ): MgrWorker {
            // The factory's parameters are in a different order from the constructor's, so values
            // are passed here in the constructor's order.
            return MgrWorker(id, externalId, favorite, firstName, lastName, phone, profileUrl)
        }
    }

    /**
     * Trimming means a blank first or last name leaves no stray space.
     */
    @delegate:Transient
    val name: String by lazy { "$firstName $lastName".trim() }

}
