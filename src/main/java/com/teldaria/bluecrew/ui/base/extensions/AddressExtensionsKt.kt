/*
 * Converts an Address to a Location, returning a blank Location when it has no coordinates.
 */
package com.teldaria.bluecrew.ui.base.extensions

import android.location.Location
import com.teldaria.bluecrew.data.models.Address

fun Address.toLocation(): Location {
    return coordinates?.toLocation() ?: Location("")
}
