/*
 * Keeps the signed-in user in memory and saves its fields to preferences so a session can be
 * rebuilt on the next start. When the object is first used, it reads a stored user back and
 * replays it through updateUser on the main thread, posting there if needed. updateUser installs a
 * user: it sets the API token, may start a full sync, updates the identity held by analytics,
 * crash reporting, deep linking, chat and support SDKs, and then notifies the listener. logout
 * clears those same services and the stored data.
 */
package com.teldaria.bluecrew.domain

import android.os.Handler
import android.os.Looper
import com.applozic.mobicomkit.Applozic
import com.teldaria.bluecrew.AppGlobals
import com.teldaria.bluecrew.bugsee
import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.AccountType
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.chat.clearUserProperties
import com.teldaria.bluecrew.domain.chat.getDouble
import com.teldaria.bluecrew.domain.chat.getStringPref
import com.teldaria.bluecrew.domain.chat.logoutApplozic
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.registerIntercomUser
import com.teldaria.bluecrew.domain.chat.removePrefs
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.teldaria.bluecrew.domain.chat.setUserProperties
import com.teldaria.bluecrew.domain.chat.updatePushRegistration
import com.teldaria.bluecrew.ui.base.extensions.isMainThread
import com.crashlytics.android.Crashlytics
import io.branch.referral.Branch
import io.intercom.android.sdk.Intercom

object SessionManager {

    /**
     * Set only inside this object: by the init block, by updateUser and by logout.
     */
    var currentUser: User? = null
        private set

    /**
     * Holds at most one listener, called at the end of each updateUser; logout does not call it.
     */
    var listener: UserChangeListener? = null

    init {
        // A stored user is replayed with currentUser = null, so it counts as new and runs every
        // identity-dependent step. showUserAttributes is false because the data was just read from
        // preferences.
        currentUser = try {
            val user = loadUserFromPrefs()
            
            if (isMainThread()) {
                if (user != null) {
                    updateUser(currentUser = null, newUser = user, showUserAttributes = false)
                }
            } else {
                // updateUser throws when called off the main thread, so the call is posted. The
                // posted call runs after this block has already assigned the loaded user, and the
                // explicit null still marks it as changed.
                Handler(Looper.getMainLooper()).post {
                    if (user != null) {
                        updateUser(currentUser = null, newUser = user, showUserAttributes = false)
                    }
                }
            }
            
            user
        } catch (e: Throwable) {
            // Any Throwable while loading, such as a failed cast in loadUserFromPrefs, wipes the
            // stored preferences and leaves no current user. It is sent to Crashlytics only when
            // reportNonNetworkError returns true.
            prefs.removePrefs()
            if (e.reportNonNetworkError()) {
                Crashlytics.logException(e.fillInStackTrace())
            }
            null
        }
    }

    /**
     * Clears the user's information (e.g. on logout).
     */
    fun logout() {
        AppGlobals.analytics.clearUserProperties()

        Applozic.getInstance(AppGlobals.appContext).logoutApplozic(
            AppGlobals.appContext
        )

        // Replaces the crash-report identity and custom keys that updateUser set.
        Crashlytics.setString("UserStatus", "")
        Crashlytics.setString("UserAccountType", "")
        Crashlytics.setUserIdentifier("")
        Crashlytics.setUserEmail("")
        Crashlytics.setUserName("")

        prefs.removePrefs()

        DatabaseHelper.clearAll()
        // A null token replaces the one installed by updateUser.
        BlueCrewApi.updateApi(null)

        bugsee.clearUser()

        // The listener is not told about this change.
        currentUser = null

        Branch.getInstance().logout()

        Intercom.client().logout()

    }

    /**
     * Updates the user information.
     */
    fun updateUser(
            currentUser: User? = this.currentUser,
            newUser: User,
            showUserAttributes: Boolean = true,
            userAttributes: Map<String, Any?>? = null
    ) {
        // Precondition that init honours by posting to the main looper.
        if (!isMainThread()) throw IllegalStateException("User must be updated on main thread")

        // Saves the fields that loadUserFromPrefs reads on the next start.
        if (showUserAttributes) {
            logUserAttributes(newUser)
        }

        val authToken = newUser.authToken
        // The token is set before syncAll below runs.
        BlueCrewApi.updateApi(authToken)

        // A full sync runs when there was no previous user, the manager flag changed, or the
        // internal id changed, and only if the new user is not in signup. For example, a user
        // whose points change but whose id and role stay the same triggers no sync.
        if ((currentUser == null || currentUser.isManager != newUser.isManager || currentUser.internal_id != newUser.internal_id)
                && !newUser.isInSignup) {
            BlueCrewApi.syncAll(DatabaseHelper.database, newUser)
        }

        AppGlobals.analytics.setUserProperties(newUser)
        bugsee.setUser(newUser)
        // True when there was no previous user or its identity differs from the new one
        val isChanged = currentUser?.email != newUser.email || currentUser.internal_id != newUser.internal_id || currentUser.externalId != newUser.externalId

        // Branch is re-identified when the identity changed or Branch reports no identified user.
        // logout clears any old identity first, and demo users and an internal id of 0 are left
        // unidentified.
        if (isChanged || !Branch.getInstance().isUserIdentified()) {

            val branch = Branch.getInstance()
            branch.logout()

            if (!newUser.isDemo && newUser.internal_id != 0) {
                branch.setIdentity(newUser.internal_id.toString())
            }

        }

        // Intercom is registered again on an identity change, or whenever the caller passes custom
        // attributes, even for the same user.
        if (isChanged || userAttributes != null) {
            Intercom.client().registerIntercomUser(
                    user = newUser,
                    customAttributes = userAttributes
            )
        }

        // Crash-report identity and chat push registration are updated only when email, internal
        // id or external id differ.
        if (isChanged) {
            Crashlytics.setUserIdentifier(newUser.externalId)
            Crashlytics.setUserEmail(newUser.email)
            Crashlytics.setUserName(newUser.name)
            Crashlytics.setString("UserStatus", newUser.status.name)
            Crashlytics.setString("UserAccountType", newUser.accountType.name)

            Applozic.getInstance(AppGlobals.appContext).updatePushRegistration(newUser)
        }

        // Assigned after all SDK updates, so the listener and later readers see the new user.
        this.currentUser = newUser

        listener?.onUserChanged(newUser)
    }

    /**
     * Every key written here must match the key loadUserFromPrefs reads. Enums are stored by name
     * and parsed back with valueOf.
     */
    fun logUserAttributes(user: User) {
        prefs.putPrefs(
                "USER_ACCOUNT_TYPE" to user.accountType.name,
                "USER_CITY" to user.address.city,
                "USER_LATITUDE" to user.address.latitude,
                "USER_LONGITUDE" to user.address.longitude,
                "USER_STATE" to user.address.state,
                "USER_STREET" to user.address.street,
                "USER_STREET2" to user.address.street2,
                "USER_ZIPCODE" to user.address.zipcode,
                "USER_AUTHTOKEN" to user.authToken,
                "USER_COMPANY_ID" to user.companyId,
                "USER_COMPANY_LOGO_URL" to user.companyLogoUrl,
                "USER_COMPANY_NAME" to user.companyName,
                "USER_EMAIL" to user.email,
                "USER_EXTERNAL_ID" to user.externalId,
                "USER_FIRST_NAME" to user.firstName,
                "USER_INTERNAL_ID" to user.internal_id,
                "USER_LAST_NAME" to user.lastName,
                "USER_PHONE" to user.phone,
                "USER_POINTS_LEVEL" to user.pointsLevel,
                "USER_POINTS_TOTAL" to user.pointsTotal,
                "USER_PROFILE_URL" to user.profileUrl,
                "USER_REFERRAL_CODE" to user.referralCode,
                "USER_STATUS" to user.status.name
        )

    }



    fun loadUserFromPrefs(): User? {
        val prefs = prefs

        val authToken = prefs.getStringPref("USER_AUTHTOKEN")
        val externalId = prefs.getStringPref("USER_EXTERNAL_ID")

        // Without both an auth token and an external id there is no session to restore.
        if (authToken == null || externalId == null) return null

        // A missing or unrecognised name falls back to BLUECREW instead of throwing; status below
        // does the same with ELIGIBLE.
        val accountType = prefs.getStringPref("USER_ACCOUNT_TYPE")?.let { try { AccountType.valueOf(it) } catch (e: IllegalArgumentException) { null } } ?: AccountType.BLUECREW
        val companyId = prefs.getInt("USER_COMPANY_ID", 0)
        val companyLogoUrl = prefs.getStringPref("USER_COMPANY_LOGO_URL")
        val companyName = prefs.getString("USER_COMPANY_NAME", "")
        val email = prefs.getString("USER_EMAIL", "")
        val firstName = prefs.getString("USER_FIRST_NAME", "")
        // A missing id reads as -1, not 0.
        val internal_id = prefs.getInt("USER_INTERNAL_ID", -1)
        val lastName = prefs.getString("USER_LAST_NAME", "")
        val phone = prefs.getString("USER_PHONE", "")
        val pointsLevel = prefs.getInt("USER_POINTS_LEVEL", 0)
        val pointsTotal = prefs.getInt("USER_POINTS_TOTAL", 0)
        val profileUrl = prefs.getStringPref("USER_PROFILE_URL")
        val referralCode = prefs.getString("USER_REFERRAL_CODE", "")
        val status = prefs.getStringPref("USER_STATUS")?.let { try { AccountStatus.valueOf(it) } catch (e: IllegalArgumentException) { null } } ?: AccountStatus.ELIGIBLE

        // Each `as String` cast throws if the value is null. The init block catches that and
        // clears the preferences.
        val address = Address(
                city = prefs.getString("USER_CITY", "") as String,
                latitude = prefs.getDouble("USER_LATITUDE", 0.0),
                longitude = prefs.getDouble("USER_LONGITUDE", 0.0),
                state = prefs.getString("USER_STATE", "") as String,
                street = prefs.getString("USER_STREET", "") as String,
                street2 = prefs.getStringPref("USER_STREET2"),
                zipcode = prefs.getString("USER_ZIPCODE", "") as String
        )

        return User(
                accountType = accountType,
                address = address,
                authToken = authToken,
                companyId = companyId,
                companyLogoUrl = companyLogoUrl,
                companyName = companyName as String,
                email = email as String,
                externalId = externalId,
                firstName = firstName as String,
                internal_id = internal_id,
                lastName = lastName as String,
                phone = phone as String,
                pointsLevel = pointsLevel,
                pointsTotal = pointsTotal,
                profileUrl = profileUrl,
                referralCode = referralCode as String,
                status = status
        )
    }

    /**
     * Receives the user installed by each updateUser call.
     */
    interface UserChangeListener {
        fun onUserChanged(newUser: User)
    }

}
