/*
 * Defines what a screen view must offer: shared resources (a disposable container, the database,
 * the screen size and an optional pull-to-refresh layout) plus navigation, alert, permission and
 * session operations. ViewProvider exposes one ScreenView, so helpers such as BaseScreenHelper
 * reach that state through screenView rather than holding each resource themselves.
 */
package com.teldaria.bluecrew.ui.base

import android.net.Uri
import android.util.Size
import androidx.annotation.StringRes
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.teldaria.bluecrew.data.AppDatabase
import com.teldaria.bluecrew.data.models.Address
import com.teldaria.bluecrew.domain.models.Ping
import com.teldaria.bluecrew.domain.permissions.Permission
import com.teldaria.bluecrew.ui.base.feedback.AlertRequest
import io.reactivex.disposables.CompositeDisposable

interface BaseScreenContract {

	interface ViewProvider {
		val screenView: ScreenView
	}

	interface ScreenView {
		val disposable: CompositeDisposable
		val database: AppDatabase
		val screenSize: Size
		/**
		 * Nullable, so readers such as BaseScreenHelper.isRefreshing must treat a missing layout
		 * as not refreshing.
		 */
		val refreshLayout: SwipeRefreshLayout?

		/* Primary Routes */
		fun navCrop(path: String? = null)

		fun navSchedule(refresh: Boolean = false, ping: Ping? = null, jobId: String? = null)

		fun navSettings(title: String, uri: Uri? = null)

		fun showSheet(request: AlertRequest)

		/**
		 * Resource-id form. titleRes defaults to 0 and the error is required. onRetry and onDismiss
		 * are optional.
		 */
		fun showError(
			@StringRes msgRes: Int,
			@StringRes titleRes: Int = 0,
			error: Throwable,
			onRetry: (() -> Unit)? = null,
			onDismiss: (() -> Unit)? = null
		)

		/**
		 * Plain-string form of the alert above. title may be null.
		 */
		fun showErrorWithTitle(
			msg: String,
			title: String? = null,
			error: Throwable,
			onRetry: (() -> Unit)? = null,
			onDismiss: (() -> Unit)? = null
		)

		fun showMessage(message: String?)

		fun requestPermissions(permissions: Array<Permission>, result: (Boolean) -> Unit)

		fun navigateToAddress(address: Address)

		fun openUrl(url: String)

		/* Misc utilities */
		fun reloadScreen()

		/**
		 * Only showProgress has a body, an empty one, so implementers may skip it; every other
		 * member here must be implemented.
		 */
		fun showProgress() {}
		fun logout()
		fun showLogin()
	}
}
