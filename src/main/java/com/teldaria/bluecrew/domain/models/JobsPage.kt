/*
 * Holds a list of jobs alongside a separate integer count.
 */
package com.teldaria.bluecrew.domain.models

import com.teldaria.bluecrew.data.models.Job

class JobsPage(
    val jobs: List<Job>,
    val count: Int
)
