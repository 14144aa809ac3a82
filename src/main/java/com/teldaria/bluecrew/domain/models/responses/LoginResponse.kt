/*
 * Holds a login result with a required auth token and optional user info, and toUser turns it into
 * a User. Type or status strings that are missing or do not match fall back to fixed enum values
 * instead of throwing. All fields that the payload lacks get blank or zero values.
 */
package com.teldaria.bluecrew.domain.models.responses

import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.AccountType
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.data.models.User

import java.util.HashMap

class LoginResponse(
  val authToken: String,
  val intercom: HashMap<String, Any>? = null,
  val userInfo: UserInfo? = null,
) {

  /**
   * When userInfo is null, every derived field takes its fallback. Strings become empty, numbers
   * become 0, and the logo and profile URLs stay null.
   */
  fun toUser(): User {

    val type = try {
      // valueOf matches exact constant names only and throws IllegalArgumentException for anything
      // else. This includes the empty string used when userInfo or its type is null, and
      // lower-case "bluecrew", which both end up as BLUECREW.
      AccountType.valueOf(userInfo?.type?: "")
    } catch (e: IllegalArgumentException) {
      AccountType.BLUECREW
    }

    val status = try {
      // Same fallback rule for status: any string that is not an exact constant name yields
      // ELIGIBLE.
      AccountStatus.valueOf(userInfo?.status?: "")
    } catch (e: IllegalArgumentException) {
      AccountStatus.ELIGIBLE
    }
    // The address, firstName and lastName are not in this payload and are left blank.
    // Missing numbers become 0.
    return User(
      type,
      Address("", 0.0, 0.0, "", "", "", ""),
      authToken,
      userInfo?.company_id?: 0,
      companyLogoUrl = userInfo?.companyLogoUrl,
      companyName = userInfo?.companyName?: "",
      email = userInfo?.username ?:"",
      externalId = userInfo?.id?: "",
      firstName = "",
      internal_id = userInfo?.internal_id?: 0,
      lastName = "",
      phone = userInfo?.phone_number?: "",
      pointsTotal = userInfo?.points?: 0,
      profileUrl = userInfo?.profilePictureUrl,
      status = status,
    )
  }

  /**
   * Mirrors the user fields of the payload. toUser copies username into the User's email, id into
   * externalId and phone_number into phone.
   */
  class UserInfo(
    val id: String? = null,
    val internal_id: Int = 0,
    val type: String? = null,
    val status: String? = null,
    val points: Int = 0,
    val phone_number: String? = null,
    val username: String? = null,
    val name: String? = null,
    val profilePictureUrl: String? = null,
    val company_id: Int = 0,
    val companyLogoUrl: String? = null,
    val companyName: String? = null,
  )
}
