/*
 * Wraps a single required reason string, which cannot be null.
 */
package com.teldaria.bluecrew.domain.models.bodies

class RejectPipelineJobBody (
        val reason: String
)
