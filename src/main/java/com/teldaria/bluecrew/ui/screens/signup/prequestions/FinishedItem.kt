/*
 * Models the last signup step as a list item holding a question id, title and prompt, and compares
 * and hashes it by exactly those three values. Binding only tags the continue button with the
 * question id and code 667 for the caller's listener. The title and prompt are not written to the
 * view.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.view.View
import android.widget.Button

import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.ViewIds
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener

class FinishedItem(
    override val questionId: Int,
    private val screenTitle: String,
    private val screenPrompt: String
) : SignupItem {
    override val layoutRes: Int = R.layout.item_signup_finished

    /**
     * Starts from questionId, since an Int hashes to itself (id 2 gives 2). Each string is then
     * folded in as 31 × running total + its hash.
     */
    override fun hashCode(): Int {
        var result = questionId.hashCode()
        result = 31 * result + screenTitle.hashCode()
        result = 31 * result + screenPrompt.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FinishedItem) return false

        if (questionId != other.questionId) return false
        if (screenTitle != other.screenTitle) return false
        if (screenPrompt != other.screenPrompt) return false

        return true
    }

    override fun toString(): String =
        "PrequestionsSignupFinished(questionId=" + questionId + ", screenTitle=" + screenTitle +
            ", screenPrompt=" + screenPrompt + ")"

    override fun bindView(view: View, listener: View.OnClickListener?, answerListener: AnswerListener, getAnswer: (Int) -> Answer?) = view.run {
        findViewById<Button>(ViewIds.bContinue)
            .setTaggedClickListener(SignupRvIdentifier(questionId, 667), listener)
    }
}
