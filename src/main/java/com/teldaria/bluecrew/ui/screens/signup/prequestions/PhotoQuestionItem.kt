/*
 * Binds the signup step where the user adds a profile photo, as one item in the signup list.
 * bindView saves this step's question id to preferences and fills in the title, prompt, back
 * button and progress bar. It then attaches a bottom sheet to the add-photo container, and the
 * sheet's state switches the photo area's background. If the signed-in user already has a photo
 * URL, the step shows that photo and offers continue. Each action button is tagged with the
 * question id and an action code, so one outside listener handles them all. Every bind logs a
 * landing event.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.data.enums.FirebaseEvent
import com.teldaria.bluecrew.domain.SessionManager
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.chat.logEvent
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.extensions.getTintedDrawable
import com.teldaria.bluecrew.ui.base.extensions.loadImageWithDrawable
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener
import de.hdodenhof.circleimageview.CircleImageView
import com.teldaria.bluecrew.ui.base.widgets.StepProgressBar
import com.google.android.material.bottomsheet.BottomSheetBehavior

class PhotoQuestionItem(
    override val questionId: Int,
    private val screenTitle: String,
    private val screenPrompt: String,
    private val profileUrl: String?,
    private val currentProgress: Int,
    private val totalProgress: Int,
    private val isBackEnabled: Boolean
) : SignupItem {

    override val layoutRes: Int = R.layout.item_signup_photo_2

    /**
     * Assigned from the add-photo container on every bindView, so each bind replaces it. Reading
     * it before the first bind throws. It is left out of equals, hashCode and toString.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    /**
     * Covers all seven constructor values, the same ones equals compares. A null profileUrl adds
     * 0, and isBackEnabled adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = questionId.hashCode()
        result = 31 * result + screenTitle.hashCode()
        result = 31 * result + screenPrompt.hashCode()
        result = 31 * result + (profileUrl?.hashCode() ?: 0)
        result = 31 * result + currentProgress.hashCode()
        result = 31 * result + totalProgress.hashCode()
        result = 31 * result + (if (isBackEnabled) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PhotoQuestionItem) return false

        if (questionId != other.questionId) return false
        if (screenTitle != other.screenTitle) return false
        if (screenPrompt != other.screenPrompt) return false
        if (profileUrl != other.profileUrl) return false
        if (currentProgress != other.currentProgress) return false
        if (totalProgress != other.totalProgress) return false
        if (isBackEnabled != other.isBackEnabled) return false

        return true
    }

    override fun toString(): String =
        "PrequestionsPhotoItem(questionId=" + questionId + ", screenTitle=" + screenTitle +
            ", screenPrompt=" + screenPrompt + ", profileUrl=" + profileUrl +
            ", currentQuestionProgress=" + currentProgress + ", totalQuestionProgress=" + totalProgress +
            ", isBackEnabled=" + isBackEnabled + ")"

    override fun bindView(view: View, listener: View.OnClickListener?, answerListener: AnswerListener, getAnswer: (Int) -> Answer?) = view.run {

        // Written on every bind, so the stored value is the id of the most recently bound photo
        // step.
        prefs.putPrefs("SAVED_CURRENT_SIGNUP_SCREEN" to questionId)
        // The callback registration below needs this behavior. The click handlers act on whichever
        // behavior the latest bind stored.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.clAddPhoto))
        findViewById<TextView>(ViewIds.tvTitle).text = screenTitle
        findViewById<TextView>(ViewIds.tvPrompt).text = screenPrompt
        // Visibility changes only when back is disabled; nothing here makes the button visible
        // again.
        if (!isBackEnabled) findViewById<ImageButton>(ViewIds.bBack).visibility = View.INVISIBLE
        findViewById<StepProgressBar>(ViewIds.progressBar).currentProgress = currentProgress
        findViewById<StepProgressBar>(ViewIds.progressBar).totalProgress = totalProgress

        // Applies the transparent layer directly, then requests state 3, the value the callback
        // below also maps to that layer.
        findViewById<Button>(ViewIds.bAddPhoto).setOnClickListener {
            findViewById<ConstraintLayout>(ViewIds.clPhoto)
                .background = resources.getDrawable(R.drawable.bg_transparent_layer)

            bottomSheetBehavior.state = 3
        }

        // Only states 3 and 4 change the photo background, to the tinted transparent and white
        // layers respectively. Any other state keeps the current background, and slide progress is
        // ignored.
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == 3)
                    findViewById<ConstraintLayout>(ViewIds.clPhoto).background =
                        getTintedDrawable(
                            R.drawable.bg_transparent_layer
                        )
                if (newState == 4) {
                    findViewById<ConstraintLayout>(ViewIds.clPhoto)
                        .background = getTintedDrawable(R.drawable.bg_white_layer)
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })

        // Tapping the photo opens the sheet the same way as the add-photo button, but uses the
        // tinted drawable.
        findViewById<CircleImageView>(ViewIds.civProfilePhoto).setOnClickListener {
            findViewById<ConstraintLayout>(ViewIds.clPhoto)
                .background = getTintedDrawable(R.drawable.bg_transparent_layer)

            bottomSheetBehavior.state = 3
        }

        // Continue starts hidden and is shown only when the session user has a photo. A null user
        // or an empty URL makes isNullOrEmpty true, so the branch is skipped.
        findViewById<View>(ViewIds.bContinue).visibility = View.INVISIBLE
        if (SessionManager.currentUser?.profileUrl.isNullOrEmpty().not()) {

            // The image comes from the session user, not from this item's profileUrl value.
            findViewById<CircleImageView>(ViewIds.civProfilePhoto).loadImageWithDrawable(
                SessionManager.currentUser?.profileUrl
            )

            findViewById<Button>(ViewIds.bAddPhoto).text = "Change Photo"
            findViewById<View>(ViewIds.bSkipForNow).visibility = View.INVISIBLE
            findViewById<View>(ViewIds.bContinue).visibility = View.VISIBLE
        }

        // Clicks on the sheet container itself only log the overlay event.
        findViewById<ConstraintLayout>(ViewIds.clAddPhoto).setOnClickListener(OverlayClickListener)

        // Each control is tagged with the question id and its own action code
        findViewById<View>(ViewIds.bSkipForNow)
            .setTaggedClickListener(tagValue = SignupRvIdentifier(questionId, 111), listener)

        findViewById<View>(ViewIds.bTakePhoto)
            .setTaggedClickListener(tagValue = SignupRvIdentifier(questionId, 112), listener)

        findViewById<AppCompatButton>(ViewIds.bChoosePhoto)
            .setTaggedClickListener(tagValue = SignupRvIdentifier(questionId, 113), listener)

        findViewById<ImageButton>(ViewIds.bBack)
            .setTaggedClickListener(tagValue = SignupRvIdentifier(questionId, 114), listener)

        findViewById<View>(ViewIds.bContinue)
            .setTaggedClickListener(tagValue = SignupRvIdentifier(questionId, 115), listener)

        // Runs on every bind, so binding the same item again logs the landing again.
        logEvent(FirebaseEvent.SIGNUP_PHOTO_LANDPAGE)
    }

}
