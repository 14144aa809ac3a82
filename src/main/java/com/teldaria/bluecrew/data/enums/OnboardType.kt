/*
 * Declares the two onboarding kinds, login and interview, as plain constants.
 */
package com.teldaria.bluecrew.data.enums

enum class OnboardType {
    LOGIN,
    INTERVIEW
}
