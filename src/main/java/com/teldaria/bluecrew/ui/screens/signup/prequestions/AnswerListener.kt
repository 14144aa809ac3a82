/*
 * Callback that signup question items use to report an answer for a question id.
 */
package com.teldaria.bluecrew.ui.screens.signup.prequestions

import com.teldaria.bluecrew.domain.models.bodies.Answer

interface AnswerListener {
    fun onAnswer(questionId: Int, answer: Answer?)
}
