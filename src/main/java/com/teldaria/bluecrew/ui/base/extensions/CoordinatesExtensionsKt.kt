/*
 * Copies latitude and longitude into a new Location; all other fields keep their defaults.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.location.Location
import com.teldaria.bluecrew.data.models.Coordinates

fun Coordinates.toLocation(): Location {
    val location = Location("")
    location.latitude = latitude
    location.longitude = longitude
    return location
}
