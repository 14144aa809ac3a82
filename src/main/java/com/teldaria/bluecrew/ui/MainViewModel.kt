package com.teldaria.bluecrew.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teldaria.bluecrew.ui.base.events.AlertEvent
import com.teldaria.bluecrew.ui.base.events.BottomSheetEvent
import com.teldaria.bluecrew.ui.base.events.SnackbarMessage
import com.teldaria.bluecrew.ui.base.events.ToastEvent

/**
 * Activity-scoped event holders. MainActivity treats a null alert or bottom-sheet value as nothing
 * shown when handling Back.
 */
class MainViewModel: ViewModel() {
    val alertEvents = MutableLiveData<AlertEvent>()
    val bottomSheetEvents = MutableLiveData<BottomSheetEvent>()
    val snackEvents = MutableLiveData<SnackbarMessage>()
    val toastEvents = MutableLiveData<ToastEvent>()

    override fun onCleared() {
        alertEvents.b(null)
        bottomSheetEvents.b(null)
        snackEvents.b(null)
        toastEvents.b(null)
    }
}
