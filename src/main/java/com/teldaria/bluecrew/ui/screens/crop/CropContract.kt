/*
 * Declares what the crop screen's view must expose: a content resolver and a callback for the
 * uploaded photo URL.
 */
package com.teldaria.bluecrew.ui.screens.crop

import android.content.ContentResolver
import com.teldaria.bluecrew.ui.base.BaseScreenContract

interface CropContract {

    interface View2 : BaseScreenContract.ScreenView {

        fun onPhotoUploaded(url: String?)

        val contentResolver: ContentResolver?
    }

    interface Presenter : BaseScreenContract.ViewProvider
}
