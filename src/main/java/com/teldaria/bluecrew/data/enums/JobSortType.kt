/*
 * Declares the six job sort orders as plain constants with no data.
 */
package com.teldaria.bluecrew.data.enums

enum class JobSortType {
    DATE,
    DISTANCE,
    PAY,
    TIME,
    DURATION_ASC,
    DURATION_DESC
}
