/*
 * Signup item for a ZIP code that is not served: binding fills the title and prompt and wires both
 * buttons to the shared click listener.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.teldaria.bluecrew.R
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.extensions.setTaggedClickListener

/**
 * The "not in your area" screen shown for a ZIP code that is not served.
 */
data class PrequestionsZipNotSupported(
    override val questionId: Int,
    private val screenTitle: String,
    private val screenPrompt: String
) : SignupItem {
    /**
     * The layout is the same for every instance, whatever the question.
     */
    override val layoutRes: Int = R.layout.item_signup_not_in_area

    override fun bindView(view: View, listener: View.OnClickListener?, answerListener: AnswerListener, getAnswer: (Int) -> Answer?) {
        view.findViewById<TextView>(R.id.tvTitle).text = screenTitle
        view.findViewById<TextView>(R.id.tvPrompt).text = screenPrompt
        // Both buttons get an equal SignupRvIdentifier tag, so a listener that must tell them
        // apart has to use the clicked view rather than the tag.
        view.findViewById<Button>(R.id.bBackToLogin).setTaggedClickListener(SignupRvIdentifier(questionId, 999), listener)
        view.findViewById<Button>(R.id.bBackToZipcode).setTaggedClickListener(SignupRvIdentifier(questionId, 999), listener)
    }
}
