package com.teldaria.bluecrew.ui.screens.signup.prequestions

/**
 * One mapped signup step. item is null when the response could not be mapped to a screen.
 */
class QuestionItem(
    collapsible: Boolean,
    internal: SignupItem?,
    answeredQuestions: Int,
    questionsRemaining: Int,
    currentProgress: Int,
    recruiterMessages: List<SignupRecruiterMessageItem>?,
    val screenName: String
) {
    val item = internal
}
