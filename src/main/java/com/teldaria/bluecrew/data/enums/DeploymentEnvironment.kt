package com.teldaria.bluecrew.data.enums

import java.util.Locale

enum class DeploymentEnvironment {
    FEATURE,
    DEV,
    STAGING,
    PROD,
    CUSTOM;

    /**
     * An empty tier (PROD) drops the hyphen, giving host "api"; DEV gives "api-dev".
     */
    fun getApiUrl(): String {
        val currentTier = tier
        return if (this == CUSTOM) customTier else "https://api${if (currentTier.isEmpty()) currentTier else "-$currentTier"}.staffing.example/v1/"
    }

    /**
     * An empty tier drops the subdomain; STAGING gives subdomain "staging".
     * CUSTOM gives the custom server's own base, customTier.
     */
    fun getUrl(): String {
        if (this == CUSTOM) return customTier
        val currentTier = tier
        return "https://${if (currentTier.isEmpty()) currentTier else "$currentTier."}staffing.example/"
    }

    /**
     * CUSTOM reads customTier at call time, PROD is empty, others use their lowercased name.
     */
    val tier
        get() = when (this) {
            CUSTOM -> customTier
            PROD -> ""
            else -> name
        }.lowercase(Locale.getDefault())

    companion object {
        // Mutable and shared by every caller; a change takes effect on the next CUSTOM call.
        var customTier = "https://mock-api.example/"

    }
}
