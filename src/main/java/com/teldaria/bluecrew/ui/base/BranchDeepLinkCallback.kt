package com.teldaria.bluecrew.ui.base

import com.teldaria.bluecrew.domain.exceptions.BranchException
import com.teldaria.bluecrew.domain.chat.reportNonNetworkError
import com.crashlytics.android.Crashlytics
import io.branch.referral.Branch
import io.branch.referral.BranchError
import org.json.JSONObject

/**
 * Passes deep-link params from the Branch session to the caller. Errors go only to Crashlytics,
 * and only when not network-related.
 */
internal class BranchDeepLinkCallback(private val handleParams: (JSONObject) -> Unit) : Branch.BranchReferralInitListener {
  override fun onInitFinished(referringParams: JSONObject?, error: BranchError?) {
    if (error != null) {
      // A screen that the link's own parameters open (sign-up from a referral link) asks while they are being
      // handled: it gets them too. Later screens of the same session get nothing.
      if (error.errorCode == BranchError.ERR_BRANCH_ALREADY_INITIALIZED) handling?.let { return handleParams(it) }
      val branchError = BranchException(error)
      if (branchError.reportNonNetworkError()) {
        Crashlytics.logException(branchError.fillInStackTrace())
      }
    } else {
      // Assumes params are present whenever there is no error. A null here throws.
      handling = referringParams
      try {
        handleParams(referringParams!!)
      } finally {
        handling = null
      }
    }
  }

  private companion object {
    var handling: JSONObject? = null
  }

}
