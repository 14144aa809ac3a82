/*
 * Holds the four feedback channels that MainActivity observes: an Alert, BottomSheet, Snack or
 * ToastMsg set here is shown by its observer. Setting null is how MainActivity's back handling
 * dismisses the alert or the bottom sheet.
 */
package com.teldaria.bluecrew.ui

import com.teldaria.bluecrew.ui.base.feedback.ToastMsg as ToastEvent
import com.teldaria.bluecrew.ui.base.feedback.Alert as AlertEvent
import com.teldaria.bluecrew.ui.base.feedback.Snack as SnackbarMessage
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.teldaria.bluecrew.ui.base.feedback.Alert
import com.teldaria.bluecrew.ui.base.feedback.BottomSheet
import com.teldaria.bluecrew.ui.base.feedback.Snack
import com.teldaria.bluecrew.ui.base.feedback.ToastMsg

class MainViewModel: ViewModel() {
    val alertEvents = MutableLiveData<AlertEvent>()
    val bottomSheetEvents = MutableLiveData<BottomSheet>()
    val snackEvents = MutableLiveData<SnackbarMessage>()
    val toastEvents = MutableLiveData<ToastEvent>()

    /**
     * Resets all four values to null when the ViewModel is destroyed.
     */
    override fun onCleared() {
        alertEvents.setValue(null)
        bottomSheetEvents.setValue(null)
        snackEvents.setValue(null)
        toastEvents.setValue(null)
    }
}
