/*
 * Declares thirteen question types as plain constants; none carries attached data.
 */
package com.teldaria.bluecrew.data.enums

enum class QuestionType {
    INFO,
    INPUT,
    JOB,
    LIST,
    GRID,
    INTERVIEW,
    PIPELINE,
    PHONE_NUMBER,
    VERIFICATION_CODE,
    UPLOAD,
    ZIPCODE,
    SKILLS,
    FINISHED
}
