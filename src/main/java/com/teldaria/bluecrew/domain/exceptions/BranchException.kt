/*
 * Wraps a Branch error, building the message from its text and code.
 */
package com.teldaria.bluecrew.domain.exceptions

import io.branch.referral.BranchError

class BranchException(error: BranchError) : Exception("${error.message}, code: ${error.errorCode}")
