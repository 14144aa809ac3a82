/*
 * Extends the base screen contract for worker screens with the current user, back navigation and
 * two routes, confirmation and crew chat. Apart from navConfirm's required type, the route
 * arguments all default to null.
 */
package com.teldaria.bluecrew.ui.base

import com.teldaria.bluecrew.data.enums.ConfirmType
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.models.Ping
import java.util.Date

interface WorkerScreenContract {

	interface WorkerViewProvider : BaseScreenContract.ViewProvider

	interface WorkerScreenView : BaseScreenContract.ScreenView {
		val user: User

		fun navigateBack()
		/*
		 * Primary routes
		 */
		fun navConfirm(
			type: ConfirmType, jobId: String? = null, ping: Ping? = null, openedAt: Date? = null
		)

		fun navCrewChat(
			jobId: String? = null,
			companyId: Int? = null,
			companyName: String? = null,
			profileUrl: String? = null,
			shiftName: String? = null
		)
	}
}
