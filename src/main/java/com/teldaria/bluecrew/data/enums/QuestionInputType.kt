/*
 * Declares five question input kinds as plain constants carrying no data.
 */
package com.teldaria.bluecrew.data.enums

enum class QuestionInputType {
    TEXT,
    NUMBER,
    EMAIL,
    NAME,
    PHONE
}
