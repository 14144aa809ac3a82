/*
 * Stores a postal address with its latitude and longitude and builds display text from them. The
 * coordinates and both display strings are lazy and computed once on first read, so later changes
 * to the mutable city or latitude do not reach them. The overloads add a distance line through
 * Coordinates.milesFrom.
 */
package com.teldaria.bluecrew.data.models

data class Address(
    var city: String,
    var latitude: Double,
    val longitude: Double,
    val state: String,
    val street: String,
    val street2: String?,
    val zipcode: String
) {

    /**
     * Null when Coordinates.of rejects the pair, such as a latitude of exactly 0.0; the Transient
     * delegate stays out of serialization.
     */
    @delegate:Transient
    val coordinates: Coordinates? by lazy {
        Coordinates.of(latitude, longitude)
    }

    @delegate:Transient
    private val displayAddress by lazy {
        // The zip is shown only beside a city or state, so a blank city and state with zip 12345
        // give an empty string.
        val from = StringBuilder()
        val hasCity = city.isNotBlank()
        val hasState = state.isNotBlank()

        from.append(city)
        if (hasCity && hasState) from.append(", ")
        from.append(state)
        if ((hasCity || hasState) && zipcode.isNotBlank()) {
            from.append(" ")
            from.append(zipcode)
        }

        from.toString()
    }

    @delegate:Transient
    val displayAddressFull by lazy {
        val from = StringBuilder()
        from.append(street)
        // street2 is kept only when street is non-blank.
        if (!street.isBlank() && !street2.isNullOrBlank()) {
            from.appendln().append(street2)
        }

        if (from.isNotBlank() && (city.isNotBlank() || state.isNotBlank())) {
            from.appendln()
        }

        from.append(displayAddress)
        from.toString()
    }

    fun displayAddressFull(
        targetCoordinates: Coordinates?,
        milesText: String
    ): String {
        // Null, and so no distance line, when either the target or this address's coordinates is
        // null.
        val miles = targetCoordinates?.milesFrom(coordinates)?.let { "$it $milesText" }
        return if (miles == null) displayAddressFull
        else if (displayAddressFull.isNotBlank()) "$displayAddressFull\n$miles"
        else miles
    }

    fun displayAddress(
        targetCoordinates: Coordinates?,
        milesText: String
    ): String {
        val miles = targetCoordinates?.milesFrom(coordinates)?.let { "$it $milesText" }
        return if (miles == null) displayAddress
        else if (displayAddress.isNotBlank()) "$displayAddress\n$miles"
        else miles
    }

    companion object {
        fun createDemo(
            city: String = "San Jose",
            latitude: Double = 37.318332,
            longitude: Double = -121.951049,
            state: String = "CA",
            street: String = "525 S Winchester Blvd",
            street2: String? = null,
            zipcode: String = "95128"
        ) = Address(
            city,
            latitude,
            longitude,
            state,
            street,
            street2,
            zipcode
        )
    }
}
