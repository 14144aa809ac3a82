/*
 * Holds one account's profile with a default for every field, plus role and lifecycle flags
 * derived only from accountType and status. Each flag is computed on first read and cached for
 * that instance; because the fields are immutable vals, the cached values stay consistent with
 * them, and copy() builds a new instance that recomputes them. The flags overlap by design of
 * their lists, so one status can set several at once.
 */
package com.teldaria.bluecrew.data.models

import com.teldaria.bluecrew.data.enums.AccountStatus
import com.teldaria.bluecrew.data.enums.AccountType

/**
 * With every parameter defaulted, User() builds an empty account whose address has blank strings
 * and 0.0 coordinates.
 */
data class User(
    val accountType: AccountType = AccountType.BLUECREW,
    val address: Address = Address("", 0.0, 0.0, "", "", null, ""),
    val authToken: String = "",
    val companyId: Int = 0,
    val companyLogoUrl: String? = null,
    val companyName: String = "",
    val email: String = "",
    val externalId: String = "",
    val firstName: String = "",
    val internal_id: Int = 0,
    val lastName: String = "",
    val phone: String = "",
    val pointsLevel: Int = 0,
    val pointsTotal: Int = 0,
    val profileUrl: String? = null,
    val referralCode: String = "",
    val status: AccountStatus = AccountStatus.ELIGIBLE
) {
    /**
     * The delegate annotation marks the generated Lazy backing field transient, so serializers
     * honoring that modifier write only the constructor properties.
     */
    @delegate:Transient
    val isDemo: Boolean by lazy { accountType == AccountType.DEMO || accountType == AccountType.DEMO_ADMIN }
    @delegate:Transient
    val isDisabled: Boolean by lazy {
        // Each of these six statuses also appears in isInactive, so every disabled user is
        // inactive too.
        status == AccountStatus.SUSPENDED ||
                status == AccountStatus.FIRED ||
                status == AccountStatus.FAILED_INTERVIEW ||
                status == AccountStatus.NO_SHOW_INTERVIEW ||
                status == AccountStatus.DOUBLE_PROFILE ||
                status == AccountStatus.PAUSED_PROFILE
    }
    @delegate:Transient
    val isInactive: Boolean by lazy {
        // Beyond the disabled statuses, this adds the sign-up, background-check and PENDING
        // stages.
        status == AccountStatus.STARTED_SIGN_UP ||
                status == AccountStatus.FAILED_INTERVIEW ||
                status == AccountStatus.NO_SHOW_INTERVIEW ||
                status == AccountStatus.ENTERED_BACKGROUND_CHECK_INFO ||
                status == AccountStatus.RUNNING_BACKGROUND_CHECK ||
                status == AccountStatus.PENDING ||
                status == AccountStatus.SUSPENDED ||
                status == AccountStatus.FIRED ||
                status == AccountStatus.DOUBLE_PROFILE ||
                status == AccountStatus.PAUSED_PROFILE
    }
    @delegate:Transient
    val isManager: Boolean by lazy {
        // DEMO_ADMIN is both a manager and demo; plain DEMO is demo only.
        accountType == AccountType.ADMIN ||
                accountType == AccountType.MANAGER ||
                accountType == AccountType.CLIENT ||
                accountType == AccountType.CLIENT_ADMIN ||
                accountType == AccountType.DEMO_ADMIN
    }
    @delegate:Transient
    val isInSignup: Boolean by lazy { !isManager && status == AccountStatus.STARTED_SIGN_UP }
    @delegate:Transient
    val isOnInterview: Boolean by lazy { status == AccountStatus.ENTERED_INTERESTS || status == AccountStatus.FOLLOW_UP_INTERVIEW }
    @delegate:Transient
    val isPending: Boolean by lazy {
        // ENTERED_INTERESTS is both pending and on interview; FOLLOW_UP_INTERVIEW is not pending.
        status == AccountStatus.STARTED_SIGN_UP ||
                status == AccountStatus.ENTERED_INTERESTS ||
                status == AccountStatus.ENTERED_GENERAL_INFO ||
                status == AccountStatus.SIGNED_CONTRACT ||
                status == AccountStatus.ENTERED_TAX_INFO ||
                status == AccountStatus.RUNNING_BACKGROUND_CHECK ||
                status == AccountStatus.ENTERED_CLIENT_INFO
    }
    @delegate:Transient
    val name: String by lazy { "$firstName $lastName" }
}
