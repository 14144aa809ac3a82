/*
 * Pairs each hours status with a one-character code and two edit flags. Only OFFSITE_ONSITE allows
 * editing clock-in, and only ONSITE_MISSING and ONSITE_OFFSITE allow editing clock-out. The
 * companion turns either a character code or a server string back into a status, and returns null
 * when nothing matches.
 */
package com.teldaria.bluecrew.data.enums

enum class HoursStatus(val abbr: Char, val canEditClockIn: Boolean, val canEditClockOut: Boolean) {
    APPROVED          ('A', false, false),
    DAY_OFF           ('D', false, false),
    HIDDEN            ('H', false, false),
    MISSING_MISSING   ('M', false, false),
    NO_SHOW           ('N', false, false),
    OFFSITE_MISSING   ('U', false, false),
    OFFSITE_OFFSITE   ('V', false, false),
    OFFSITE_ONSITE    ('W', canEditClockIn=true, false),
    ONSITE_MISSING    ('X', false, canEditClockOut=true),
    ONSITE_OFFSITE    ('Y', false, canEditClockOut=true),
    ONSITE_ONSITE     ('Z', false, false);

    companion object {
        /**
         * Checks all eleven distinct codes; an unknown character such as 'B' yields null rather
         * than throwing.
         */
        fun fromAbbr(abbr: Char): HoursStatus? {
            return when (abbr) {
                APPROVED.abbr -> APPROVED
                DAY_OFF.abbr -> DAY_OFF
                HIDDEN.abbr -> HIDDEN
                MISSING_MISSING.abbr -> MISSING_MISSING
                NO_SHOW.abbr -> NO_SHOW
                ONSITE_MISSING.abbr -> ONSITE_MISSING
                ONSITE_OFFSITE.abbr -> ONSITE_OFFSITE
                ONSITE_ONSITE.abbr -> ONSITE_ONSITE
                OFFSITE_MISSING.abbr -> OFFSITE_MISSING
                OFFSITE_OFFSITE.abbr -> OFFSITE_OFFSITE
                OFFSITE_ONSITE.abbr -> OFFSITE_ONSITE
                else -> null
            }
        }

        /**
         * Two server strings are aliased: "INCOMPLETE" maps to MISSING_MISSING and "PENDING" to
         * ONSITE_ONSITE. Any other input is tried as an exact, case-sensitive constant name, and
         * null, unknown or lowercase input yields null because valueOf's IllegalArgumentException
         * is caught.
         */
        fun fromServer(string: String?): HoursStatus? {
            return when (string) {
                "INCOMPLETE" -> MISSING_MISSING
                "PENDING" -> ONSITE_ONSITE
                else -> try { HoursStatus.valueOf(string ?: "") } catch(e: IllegalArgumentException) { null }
            }
        }
    }
}
