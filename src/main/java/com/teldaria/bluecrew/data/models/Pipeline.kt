/*
 * Holds one pipeline listing's display data: company, address, description, dress code, wage, logo
 * and integer codes for hours, length, shift and start type. The id is kept apart from the
 * constructor fields and starts at 0. createDemo requires only externalId and fills every other
 * field with a default: empty strings, -1 for integers, false, a null logo and a demo address.
 */
package com.teldaria.bluecrew.data.models

data class Pipeline(
    val address: Address,
    val companyId: String,
    val companyName: String,
    val description: String,
    val dressCode: String,
    val externalId: String,
    val hours: Int,
    val isWeekend: Boolean,
    val length: Int,
    val logo: String?,
    val shiftType: Int,
    val startType: Int,
    val title: String,
    val wage: String,
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore it; two listings with the same
     * fields compare equal even when their ids differ.
     */
    var id: Int = 0
        get() = field

    companion object {
        /**
         * Numeric fields default to -1 rather than 0, and the address default is built by a fresh
         * Address.createDemo() call on each invocation.
         */
        fun createDemo(
            address: Address = Address.createDemo(),
            companyId: String = "",
            companyName: String = "",
            description: String = "",
            dressCode: String = "",
            externalId: String,
            hours: Int = -1,
            isWeekend: Boolean = false,
            length: Int = -1,
            logo: String? = null,
            shiftType: Int = -1,
            startType: Int = -1,
            title: String = "",
            wage: String = "",
        ) = Pipeline(
            address,
            companyId,
            companyName,
            description,
            dressCode,
            externalId,
            hours,
            isWeekend,
            length,
            logo,
            shiftType,
            startType,
            title,
            wage,
        )

    }
}
