/*
 * Sets out the contract for signup question items. Plain bind does nothing, so binding goes
 * through bindView.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import android.view.View
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.ui.base.widgets.adapter.ItemViewBinder

interface SignupItem : ItemViewBinder {
    override fun bind(view: View, listener: View.OnClickListener) {
        // No-op; signup items are bound through bindView
    }

    /**
     * The question id serves as the view type, so items with different ids get different view
     * types.
     */
    override val viewType: Int get() = questionId
    
    val questionId: Int

    fun bindView(
        view: View,
        listener: View.OnClickListener?,
        answerListener: AnswerListener,
        getAnswer: (Int) -> Answer?
    )
}
