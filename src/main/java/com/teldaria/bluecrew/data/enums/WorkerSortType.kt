/*
 * Declares sort orders in ascending and descending pairs. The five flags mark which field a pair
 * sorts by, with exactly one flag true per constant, while direction shows only in the name.
 */
package com.teldaria.bluecrew.data.enums

enum class WorkerSortType(
    val isName: Boolean,
    val isJobTitle: Boolean,
    val isClockIn: Boolean,
    val isClockOut: Boolean,
    val isStatus: Boolean
) {
    // name
    NAME_ASC(isName=true, isJobTitle=false, isClockIn=false, isClockOut=false, isStatus=false),
    /**
     * NAME_DESC has the same flags as NAME_ASC, so code that reads only the flags cannot tell the
     * two apart; compare the constant itself to get the direction.
     */
    NAME_DESC(isName=true, isJobTitle=false, isClockIn=false, isClockOut=false, isStatus=false),
    // job
    JOB_ASC(isName=false, isJobTitle=true, isClockIn=false, isClockOut=false, isStatus=false),
    JOB_DESC(isName=false, isJobTitle=true, isClockIn=false, isClockOut=false, isStatus=false),
    // clock in
    CLOCK_IN_ASC(isName=false, isJobTitle=false, isClockIn=true, isClockOut=false, isStatus=false),
    CLOCK_IN_DESC(isName=false, isJobTitle=false, isClockIn=true, isClockOut=false, isStatus=false),
    // clock out
    CLOCK_OUT_ASC(isName=false, isJobTitle=false, isClockIn=false, isClockOut=true, isStatus=false),
    CLOCK_OUT_DESC(isName=false, isJobTitle=false, isClockIn=false, isClockOut=true, isStatus=false),
    // status
    STATUS_ASC(isName=false, isJobTitle=false, isClockIn=false, isClockOut=false, isStatus=true),
    STATUS_DESC(isName=false, isJobTitle=false, isClockIn=false, isClockOut=false, isStatus=true)
}
