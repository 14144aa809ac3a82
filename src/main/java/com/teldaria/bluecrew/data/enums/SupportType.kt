/*
 * Attaches a readable category string to each of seven support types; for example, PAYROLL carries
 * "Payroll".
 */
package com.teldaria.bluecrew.data.enums

enum class SupportType(val category: String) {
    RULES_FAQS        ("FAQs"),
    PAST_CONVERSATIONS("Past Conversations"),
    PAYROLL           ("Payroll"),
    JOB_HELP          ("Job Help"),
    HIRING_PROCESS    ("Hiring Process"),
    INJURIES          ("Injuries"),
    TIME_OFF          ("Time Off"),
}
