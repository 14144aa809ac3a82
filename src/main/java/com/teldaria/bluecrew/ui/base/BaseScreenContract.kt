package com.teldaria.bluecrew.ui.base

import android.net.Uri
import android.util.Size
import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.domain.models.Ping
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.ui.base.alert.AlertRequest

/**
 * Contract between a screen and the helpers that act through it.
 */
interface BaseScreenContract {

	interface ViewProvider {
		val screenView: ScreenView
	}

	interface ScreenView {
		/**
		 * Holds the screen's Rx subscriptions.
		 */
		val disposable: io.reactivex.b.b
		val database: AppDatabase
		val screenSize: Size
		/**
		 * Null for screens without pull-to-refresh.
		 */
		val refreshLayout: SwipeRefreshLayout?

		/* Primary Routes */
		fun navCrop(path: String? = null)

		fun navSchedule(refresh: Boolean = false, ping: Ping? = null, jobId: String? = null)

		fun navSettings(title: String, uri: Uri? = null)

		fun showSheet(request: AlertRequest)

		/**
		 * Resource-id form. messageId defaults to 0 and the error is required. action and cancel
		 * are optional.
		 */
		fun alertError(
			@StringRes titleId: Int,
			@StringRes messageId: Int = 0,
			error: Throwable,
			action: (() -> Unit)? = null,
			cancel: (() -> Unit)? = null
		)

		/**
		 * Plain-string form of the alert above. message may be null.
		 */
		fun alertError(
			title: String,
			message: String? = null,
			error: Throwable,
			action: (() -> Unit)? = null,
			cancel: (() -> Unit)? = null
		)

		fun showMessage(message: String)

		fun confirmItems(items: Array<Permission>, callback: (Boolean) -> Unit)

		fun navigateToAddress(address: Address)

		fun showToast(message: String)

		/* Misc utilities */
		fun reloadScreen()

		fun showProgress()
		fun hideProgress()
		fun dismissDialog()
	}
}
