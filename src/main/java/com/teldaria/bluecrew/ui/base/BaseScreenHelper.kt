package com.teldaria.bluecrew.ui.base

import com.teldaria.bluecrew.data.AppDatabase

/* Shortcuts to state held by the provided screen view */
abstract class BaseScreenHelper : BaseScreenContract.ViewProvider {

	/**
	 * Returns false when the screen has no refresh layout.
	 */
	fun isRefreshing(): Boolean = screenView.refreshLayout?.isRefreshing == true

	/**
	 * Open so helpers can supply a different database.
	 */
	open val database: AppDatabase get() = screenView.database
}
