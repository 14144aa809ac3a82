/*
 * Declares the onboarding screen's two sides: the view takes page items and a colour scheme, and
 * the presenter only supplies the view it drives.
 */
package com.teldaria.bluecrew.ui.screens.onboard

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.teldaria.bluecrew.ui.base.BaseScreenContract
import com.teldaria.bluecrew.ui.screens.onboard.items.OnboardItem

interface OnboardContract {
    interface OnboardView: BaseScreenContract.ScreenView {
        fun setPages(vararg pages: OnboardItem)
        /**
         * The implementing controller treats 0 as "keep the current value", and Color.TRANSPARENT
         * is also 0, so both defaults leave things unchanged.
         */
        fun updateColors(@DrawableRes backgroundRes: Int = 0,
                         @ColorInt contentBackground: Int = Color.TRANSPARENT,
                         @ColorInt statusBarColor: Int,
                         @ColorInt indicatorColor: Int,
                         tintLogo: Boolean)
    }

    interface OnboardPresenter: BaseScreenContract.ViewProvider
}
