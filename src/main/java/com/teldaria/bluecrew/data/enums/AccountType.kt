/*
 * Declares the nine account types as plain constants with no data.
 */
package com.teldaria.bluecrew.data.enums

enum class AccountType {
    ADMIN,
    BLUECREW,
    CLIENT,
    CLIENT_ADMIN,
    DEMO,
    DEMO_ADMIN,
    MANAGER,
    PAYROLL,
    RECRUITER
}
