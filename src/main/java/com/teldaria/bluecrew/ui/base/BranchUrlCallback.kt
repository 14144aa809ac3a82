/*
 * Delivers the result of a Branch short-link request: it stops the spinner, passes any error to
 * onError, then passes any non-blank URL to onSuccess. Either, both or neither callback may run.
 */
package com.teldaria.bluecrew.ui.base

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import io.branch.referral.Branch
import io.branch.referral.BranchError

internal class BranchUrlCallback(private val layout: SwipeRefreshLayout?, private val onError: (BranchError) -> Unit, private val onSuccess: (String) -> Unit) : Branch.BranchLinkCreateListener {
  override fun onLinkCreate(url: String?, error: BranchError?) {
    layout?.isRefreshing = false
    error?.run {
      onError(this)
    }
    if (!url.isNullOrBlank()) {
      onSuccess(url)
    }
  }

}
