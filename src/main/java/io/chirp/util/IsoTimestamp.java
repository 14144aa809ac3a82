package io.chirp.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A class encapsulating the functionality to retrieve an ISO-8601-formatted timestamp for now.
 */
public class IsoTimestamp {

    /**
     * Formats the current UTC time into ISO-8601.
     *
     * @return The current UTC time as a string formatted into ISO-8601.
     */
    public static String currentTimestamp() {
        return formatUtc(new Date());
    }

    private static String formatUtc(Date date) {
        // The output has second precision and no zone designator, so readers must assume UTC. The
        // locale is fixed so that digits do not vary with device settings.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        return dateFormat.format(date);
    }
}
