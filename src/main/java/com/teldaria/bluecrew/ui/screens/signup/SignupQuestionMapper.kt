/*
 * Turns one server QuestionResponse into signup UI models and into an Answer body.
 * toQuestionScreen first parses the question type and stores several fields of the current screen
 * in prefs. It then picks one SignupItem subtype by type and wraps it in a QuestionItem together
 * with answer counts, percent progress and recruiter messages. Every call overwrites those prefs
 * as a side effect. userCreate is passed only to the phone and zipcode screens, and user only to
 * the photo screen. toAnswer copies the answer fields with unicode escapes decoded.
 */
package com.teldaria.bluecrew.ui.screens.signup

import com.teldaria.bluecrew.data.enums.QuestionInputType
import com.teldaria.bluecrew.data.enums.QuestionType
import com.teldaria.bluecrew.data.models.User
import com.teldaria.bluecrew.domain.chat.decodeUnicodeEscapes
import com.teldaria.bluecrew.domain.chat.prefs
import com.teldaria.bluecrew.domain.chat.putPrefs
import com.teldaria.bluecrew.domain.models.bodies.Answer
import com.teldaria.bluecrew.domain.models.responses.QuestionResponse
import com.teldaria.bluecrew.ui.screens.signup.prequestions.FinishedItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupListItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsPhoneItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PhotoQuestionItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.QuestionItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupRecruiterMessageItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupInfoItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupInputItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.SignupItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsVerificationItem
import com.teldaria.bluecrew.ui.screens.signup.prequestions.WorkHistoryScreen
import com.teldaria.bluecrew.ui.screens.signup.prequestions.PrequestionsZipcodeItem

class SignupQuestionMapper(
    private val response: QuestionResponse,
    private val userCreate: Answer.UserCreate?,
    private val user: User?
) {

    fun toQuestionScreen(): QuestionItem {
        val savedAnswers =  ""
        // A missing or unrecognised type string becomes null, so it matches no branch below and
        // internal ends up null.
        val type = response.type?.let {
            try {
                QuestionType.valueOf(it)
            } catch (e: IllegalArgumentException) {
                null
            }
        }
        val questionId = response.id
        // indexOf returns -1 when the id is absent, so that case yields 0. For question_array [4,
        // 7, 9] and id 7 the result is 2.
        val currQuestion = response.question_array.indexOf(response.id) + 1 // 1-based position of this question
        val totalQuestions = response.question_array.size

        prefs.putPrefs(
            "LAST_SCREEN_SAVED_QUESTION_ID" to "$questionId"
        )

        // A null title is stored as the literal text "null", because string templates render null
        // that way.
        prefs.putPrefs(
            "LAST_SCREEN_SAVED_TITLE" to "${response.title?.get(0)}"
        )

        // The prompt is written only when the title has exactly two entries. Otherwise the
        // previously stored prompt stays in place.
        response.title?.let { title ->
            if (title.size == 2)
                prefs.putPrefs(
                    "LAST_SCREEN_SAVED_PROMPT" to title[1]
                )
        }

        prefs.putPrefs(
            "LAST_SCREEN_SAVED_PROGRESS" to "${response.progress}"
        )
        prefs.putPrefs(
            "LAST_SCREEN_SAVED_CURRENT_QUESTION" to "$currQuestion"
        )
        prefs.putPrefs(
            "LAST_SCREEN_SAVED_TOTAL_QUESTION" to "$totalQuestions"
        )
        prefs.putPrefs(
            "LAST_SCREEN_SAVED_TYPE" to "${response.type}"
        )
        prefs.putPrefs(
            "LAST_SCREEN_SAVED_SHOW_BACK" to "${response.show_back_button}"
        )
        // Only INFO screens are non-collapsible, and an unknown type counts as collapsible.
        val collapsed = type != QuestionType.INFO
        val internal: SignupItem? = when {
            // An id of -1 yields no inner screen, whatever the type.
            questionId == -1 -> null
            type == QuestionType.INFO -> SignupInfoItem(
                questionId = questionId,
                screenTitle = "${response.title?.get(0)}",
                currentQuestionProgress = currQuestion,
                totalQuestionProgress = totalQuestions,
                imageUrl = response.imageUrl,
                videoUrl = response.videoUrl,
                isBackEnabled = response.show_back_button
            )

            // A missing or unknown input type falls back to TEXT. The 2 to 5000 character limits
            // are fixed here and not read from the response.
            type == QuestionType.INPUT -> SignupInputItem(
                questionId = questionId,
                screenTitle = "${response.title?.get(0)}",
                input = savedAnswers,
                screenPrompt = "${response.text}",
                isOptional = response.isOptional,
                inputType = response.inputType?.let {
                    try {
                        QuestionInputType.valueOf(it)
                    } catch (e: IllegalArgumentException) {
                        null
                    }
                } ?: QuestionInputType.TEXT,
                currentQuestionProgress = currQuestion,
                totalQuestionProgress = totalQuestions,
                minChars = 2,
                maxChars = 5000,
                isBackEnabled = response.show_back_button
            )

            // Requires a title with at least two entries, because get(1) throws on a shorter list.
            type == QuestionType.FINISHED -> FinishedItem(
                questionId = response.id,
                screenTitle = "${response.title?.get(0)}",
                screenPrompt = "${response.title?.get(1)}"
            )

            // skillsArr must be present, since the !! throws on null.
            type == QuestionType.JOB -> WorkHistoryScreen(
                questionId = questionId,
                screenTitle = "${response.title?.get(0)}",
                screenPrompt = "${response.title?.get(1)}",
                currentQuestionProgress = currQuestion,
                totalQuestionProgress = totalQuestions,
                skillOptions = response.skillsArr?.toList()!!,
                isBackEnabled = response.show_back_button
            )

            // A LIST response with null options skips this branch and ends in else, giving a null
            // internal item. choicesArr must be non-null and free of null entries, or
            // requireNoNulls and !! throw.
            type == QuestionType.LIST && response.options != null -> SignupListItem(
                questionId = questionId,
                screenTitle = "${response.title?.get(0)}",
                currentQuestionProgress = currQuestion,
                totalQuestionProgress = totalQuestions,
                isOptional = response.isOptional,
                isMultiChoice = response.isMultipleChoice,
                options = response.optionsArr.map {
                    QuestionResponse.ChoiceItem(
                        id = it.id,
                        answer = it.answer
                    )
                },
                choices = response.choicesArr!!.requireNoNulls(),
                isBackEnabled = response.show_back_button
            )

            type == QuestionType.PHONE_NUMBER -> PrequestionsPhoneItem(
                questionId =  questionId,
                screenTitle = "${response.title?.get(0)}",
                screenPrompt = "${response.title?.get(1)}",
                userCreate = userCreate,
                currentQuestionProgress = currQuestion,
                totalQuestionProgress = totalQuestions,
                isBackEnabled = response.show_back_button
            )

            // Besides the usual screen keys, upload screens record their id, title, prompt and
            // progress under separate photo-setup keys.
            type == QuestionType.UPLOAD -> {
                prefs.putPrefs(
                    "SAVED_PHOTO_SETUP_QUESTION_ID" to "$questionId"
                )

                prefs.putPrefs(
                    "SAVED_PHOTO_SETUP_TITLE" to "${response.title?.get(0)}"
                )

                prefs.putPrefs(
                    "SAVED_PHOTO_SETUP_PROMPT" to "${response.title?.get(1)}"
                )

                prefs.putPrefs(
                    "SAVED_PHOTO_SETUP_PROGRESS" to "${response.progress}"
                )
                PhotoQuestionItem(
                    questionId = questionId,
                    screenTitle = "${response.title?.get(0)}",
                    screenPrompt = "${response.title?.get(1)}",
                    profileUrl = user?.profileUrl,
                    currentProgress = currQuestion,
                    totalProgress = totalQuestions,
                    isBackEnabled = response.show_back_button
                )
            }

            type == QuestionType.VERIFICATION_CODE -> PrequestionsVerificationItem(
                questionId = questionId,
                screenTitle = "${response.title?.get(0)}",
                screenPrompt = "${response.title?.get(1)}",
                currentQuestionProgress = currQuestion,
                totalQuestionProgress = totalQuestions,
                isBackEnabled = response.show_back_button
            )

            // Rewrites the screen keys stored above, this time storing title[1] as the prompt
            // without the two-entry check.
            type == QuestionType.ZIPCODE -> {
                prefs.putPrefs(
                    "LAST_SCREEN_SAVED_QUESTION_ID" to "$questionId"
                )

                prefs.putPrefs(
                    "LAST_SCREEN_SAVED_TITLE" to "${response.title?.get(0)}"
                )

                prefs.putPrefs(
                    "LAST_SCREEN_SAVED_PROMPT" to "${response.title?.get(1)}"
                )

                prefs.putPrefs(
                    "LAST_SCREEN_SAVED_PROGRESS" to "${response.progress}"
                )

                PrequestionsZipcodeItem(
                    questionId = questionId,
                    screenTitle = "${response.title?.get(0)}",
                    screenPrompt = "${response.title?.get(1)}",
                    userCreate = userCreate,
                    currentQuestionProgress = currQuestion,
                    totalQuestionProgress = totalQuestions,
                    isBackEnabled = response.show_back_button
                )
            }

            else -> null
        }
        // Absent counts become -1.
        val currentAnswers = response.num_answered ?: -1
        val questionsToAnswer = response.num_questions ?: -1
        // The fraction becomes a truncated percentage: 0.456 gives 45, and null gives 0.
        val progress = ((response.progress ?: 0f) * 100).toInt()
        val screenTitle = "${response.title?.get(0)}"

        // Every title entry, the screen title included, becomes a recruiter message numbered by
        // its position. A null title gives an empty list.
        val recruiterMessages = response.title?.mapIndexed { index, title ->
            SignupRecruiterMessageItem(
                index,
                title.decodeUnicodeEscapes()
            )
        } ?: listOf()

        return QuestionItem(
            collapsible = collapsed,
            internal = internal,
            answeredQuestions = currentAnswers,
            questionsRemaining = questionsToAnswer,
            currentProgress = progress,
            recruiterMessages = recruiterMessages,
            screenName = screenTitle
        )
    }

    /**
     * Touches no prefs. Null text or choices stay null rather than being decoded.
     */
    fun toAnswer(): Answer {
        val choices = response.choices?.map { it.decodeUnicodeEscapes() }
        val interviewId = response.interviewId
        val job = response.job
        val pipelineIds = response.pipelineIds?.toList()

        return Answer(
            text = response.text?.decodeUnicodeEscapes(),
            choices = choices,
            interviewId = interviewId,
            job = job,
            pipelineIds = pipelineIds
        )
    }
}
