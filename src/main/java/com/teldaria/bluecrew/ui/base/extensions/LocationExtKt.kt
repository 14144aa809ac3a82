/*
 * Converts an Android Location's latitude and longitude into Coordinates.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.location.Location
import com.teldaria.bluecrew.data.models.Coordinates

fun Location.toCoordinates() = Coordinates.of(latitude, longitude)
