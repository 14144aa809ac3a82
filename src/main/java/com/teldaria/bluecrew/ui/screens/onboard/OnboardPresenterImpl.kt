/*
 * Supplies the onboarding screen's pages and colours according to the onboarding type, pushing
 * both into the view rather than returning them. loadPages builds four pages for LOGIN and five
 * for INTERVIEW, and applyColors picks the matching colour scheme. Any other type gets no pages
 * and no colour change. formatMessage turns a string resource into styled text for two of the
 * interview pages.
 */
package com.teldaria.bluecrew.ui.screens.onboard

import com.teldaria.bluecrew.domain.chat.getString as getString2
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.data.enums.OnboardType
import com.teldaria.bluecrew.domain.chat.getColor
import com.teldaria.bluecrew.domain.chat.getString
import com.teldaria.bluecrew.ui.base.BaseScreenHelper
import com.teldaria.bluecrew.ui.screens.onboard.items.Interview5OnboardItem
import com.teldaria.bluecrew.ui.screens.onboard.items.Login3OnboardItem
import com.teldaria.bluecrew.ui.screens.onboard.items.OnboardItemDefault

class OnboardPresenterImpl(
    controller: OnboardController,
    private val onboardType: OnboardType
): OnboardContract.OnboardPresenter, BaseScreenHelper() {
    override val screenView: OnboardContract.OnboardView = controller

    /**
     * isPortrait reaches only the third LOGIN page; the INTERVIEW pages never use it.
     */
    fun loadPages(isPortrait: Boolean) {
        if (onboardType == OnboardType.LOGIN) {
            // White text goes with the gradient background that applyColors sets for LOGIN.
            val textColor = getColor(R.color.white)
            screenView.setPages(
                OnboardItemDefault(
                    1,
                    R.drawable.onboarding_1,
                    R.string.onboard_login_1_title,
                    R.string.onboard_login_1_msg,
                    textColor
                ),
                OnboardItemDefault(
                    2,
                    R.drawable.onboarding_2,
                    R.string.onboard_login_2_title,
                    R.string.onboard_login_2_msg,
                    textColor
                ),
                Login3OnboardItem(
                    3,
                    isPortrait
                ),
                OnboardItemDefault(
                    4,
                    R.drawable.onboarding_4,
                    R.string.onboard_login_4_title,
                    R.string.onboard_login_4_msg,
                    textColor
                )
            )
        } else if (onboardType == OnboardType.INTERVIEW) {
            // INTERVIEW uses one darker text colour for all five pages, including the last one.
            val textColor = getColor(R.color.black_t87)
            // Pages 3 and 4 share one title and differ only in their accent-styled messages; page
            // 4 sets only the text before "This allows time" in medium weight.
            screenView.setPages(
                OnboardItemDefault(
                    1,
                    R.drawable.interview_1a,
                    R.string.onboard_interview_1_title,
                    R.string.onboard_interview_1_msg,
                    textColor
                ),
                OnboardItemDefault(
                    2,
                    R.drawable.interview_2,
                    R.string.onboard_interview_2_title,
                    R.string.onboard_interview_2_msg,
                    textColor
                ),
                OnboardItemDefault(
                    3,
                    R.drawable.interview_3,
                    R.string.onboard_interview_3_4_title,
                    formatMessage(R.string.onboard_interview_3_msg, "DON'T", null, getColor(R.color.accent)),
                    textColor
                ),
                OnboardItemDefault(
                    4,
                    R.drawable.interview_4,
                    R.string.onboard_interview_3_4_title,
                    formatMessage(R.string.onboard_interview_4_msg, "DO", "This allows time", getColor(R.color.accent)),
                    textColor
                ),
                Interview5OnboardItem(5, textColor)
            )
        }
    }

    /**
     * The controller calls this on attach and after every enter transition, so it must give the
     * same result when repeated; it pushes only fixed values.
     */
    fun applyColors() {
        if (onboardType == OnboardType.LOGIN) {
            // contentBackground is left at its default, which the controller skips, so the login
            // screen keeps its current content background.
            screenView.updateColors(backgroundRes = R.drawable.bg_login_gradient,
                statusBarColor = Color.TRANSPARENT, indicatorColor = Color.WHITE, tintLogo = false)
        } else if (onboardType == OnboardType.INTERVIEW) {
            // Below M a grey status bar is used instead of the background colour; tintLogo makes
            // the controller add the light status bar flag, but only on M and later.
            screenView.updateColors(contentBackground = getColor(R.color.background_default), statusBarColor =
            getColor(if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) R.color.grey_400 else R.color.background_default), indicatorColor =
            getColor(R.color.primary_600), tintLogo = true)
        }
    }

    // Colors every occurrence of highlight and sets the text up to boldEnd (or all of it) in medium weight
    private fun formatMessage(@StringRes stringRes: Int, highlight: String, boldEnd: String?, @ColorInt color: Int): SpannedString {

        val spannable = SpannableStringBuilder()
        val string = getString2(stringRes)
        spannable.append(string)

        // Each search resumes after the previous match, so matches never overlap; for example,
        // "DO" in "DO it, DO" colours 0..2 and 7..9. It also matches inside longer words such as
        // "DON'T".
        var start = string.indexOf(highlight)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), start, start + highlight.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = string.indexOf(highlight, start + highlight.length)
        }

        // The builder holds only string, so positions agree; e.g. boldEnd found at 40 makes 0..40
        // medium, excluding boldEnd itself, while null or absent gives -1 and the whole string.
        val end = if (boldEnd == null) -1 else spannable.indexOf(boldEnd)
        spannable.setSpan(TypefaceSpan("sans-serif-medium"), 0, if (end != -1) end else
            string.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Copies into an immutable SpannedString so the page item does not share the mutable
        // builder.
        return SpannedString(spannable)
    }
}
