/*
 * Represents a validated latitude/longitude pair and measures distances between pairs. Instances
 * come only from of, which rejects out-of-range or zero values. milesFrom passes another pair's
 * fields into the iterative ellipsoid calculation in distanceTo and formats the meters as miles.
 */
package com.teldaria.bluecrew.data.models

data class Coordinates private constructor(
    val latitude: Double,
    val longitude: Double
) {

    // Distance in meters on the WGS84 ellipsoid (Vincenty's inverse formula).
    fun distanceTo(
        targetLatitude: Double,
        targetLongitude: Double
    ): Float {
        // Longitude difference in radians.
        val lonDiff = (targetLongitude - longitude) * (Math.PI / 180.0)

        // Reduced latitudes (0.996647189328169 is 1 - flattening).
        val (cosU1, sinU1) = Math.atan(Math.tan(latitude * Math.PI / 180.0) * 0.996647189328169)
            .let { Math.cos(it) to Math.sin(it) }
        val (cosU2, sinU2) = Math.atan(0.996647189328169 * Math.tan(Math.PI * targetLatitude / 180.0))
            .let { Math.cos(it) to Math.sin(it) }

        // These products are reused on every loop pass.
        val cosU1cosU2 = cosU1 * cosU2
        val sinU1sinU2 = sinU1 * sinU2

        // Iterate the longitude on the auxiliary sphere until it converges (at most 20 times).
        var lambda = lonDiff
        // Declared outside the loop so the last pass's values feed the return, even if the loop
        // never converges.
        var coefA = 0.0
        var sigma = 0.0
        var deltaSigma = 0.0
        for (i in 0..19) {
            val cosLambda = Math.cos(lambda)
            val sinLambda = Math.sin(lambda)

            val eq1 = cosU2 * sinLambda
            val eq2 = cosU1 * sinU2 - sinU1 * cosU2 * cosLambda
            val sinSigma = Math.sqrt(eq1 * eq1 + eq2 * eq2)
            val cosSigma = sinU1sinU2 + cosLambda * cosU1cosU2
            sigma = Math.atan2(sinSigma, cosSigma)

            // sinSigma is zero for coincident points, and this guard avoids dividing by zero.
            val sinAlpha = if (sinSigma == 0.0) 0.0 else sinLambda * cosU1cosU2 / sinSigma
            val cosSqAlpha = 1.0 - sinAlpha * sinAlpha
            // cosSqAlpha is zero for a path along the equator, where this term is taken as 0.
            val cos2SigmaM = if (cosSqAlpha == 0.0) 0.0 else cosSigma - sinU1sinU2 * 2.0 / cosSqAlpha

            // Intermediate coefficients from the second eccentricity squared.
            val uSq = 0.006739496756586903 * cosSqAlpha
            coefA = 1 + uSq / 16384.0 * ((-768 + (320.0 - 175.0 * uSq) * uSq) * uSq + 4096.0)
            val coefB = uSq / 1024.0 * (uSq * ((74.0 - 47.0 * uSq) * uSq + -128.0) + 256.0)
            val coefC = 0.00020955066698943685 * cosSqAlpha *
                    ((4.0 - cosSqAlpha * 3.0) * 0.0033528106718309896 + 4.0)

            val cos2SigmaMSq = cos2SigmaM * cos2SigmaM
            deltaSigma = coefB * sinSigma * (cos2SigmaM + coefB / 4.0 *
                    ((cos2SigmaMSq * 2.0 + -1.0) * cosSigma -
                            coefB / 6.0 * cos2SigmaM * (sinSigma * 4.0 * sinSigma + -3.0) * (cos2SigmaMSq * 4.0 + -3.0)))

            val nextLambda = lonDiff + (1.0 - coefC) * 0.0033528106718309896 * sinAlpha *
                    (sigma + sinSigma * coefC * (cos2SigmaM + coefC * cosSigma * (2.0 * cos2SigmaM * cos2SigmaM + -1.0)))

            // When both longitudes match, lambda stays 0 and the ratio is NaN, so this test never
            // passes and all 20 passes run.
            if (Math.abs((nextLambda - lambda) / nextLambda) < 1e-12) {
                break
            }

            lambda = nextLambda
        }

        // Semi-minor axis times the corrected arc length.
        return (6356752.3142 * coefA * (sigma - deltaSigma)).toFloat()
    }

    /**
     * Null when other is null. The one-decimal format follows the default locale; for example,
     * 1609.344 m times METERS_TO_MILES gives "1.0".
     */
    fun milesFrom(
        other: Coordinates?
    ) = other?.let {
        "%.1f".format(
            distanceTo(it.latitude, it.longitude) * METERS_TO_MILES
        )
    }

    companion object {

        private const val METERS_TO_MILES = 0.000621371

        /**
         * The bounds are inclusive, so of(90.0, 180.0) is valid. An exact 0.0 on either axis
         * returns null, as does of(91.0, 10.0).
         */
        fun of(
            latitude: Double,
            longitude: Double
        ) = if (
            latitude == 0.0
            || longitude == 0.0
            || latitude > 90
            || latitude < -90
            || longitude > 180
            || longitude < -180
        ) null else Coordinates(latitude, longitude)
    }
}
