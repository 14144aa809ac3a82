/*
 * Wraps the text of an appeal in one immutable field.
 */
package com.teldaria.bluecrew.domain.models.bodies

class ApplicationAppealBody(
    val appeal: String
)
