/*
 * Declares four transport options as plain constants with no attached data.
 */
package com.teldaria.bluecrew.data.enums

enum class TransportType {
    BUS,
    CAR,
    BICYCLE,
    CARPOOL
}
