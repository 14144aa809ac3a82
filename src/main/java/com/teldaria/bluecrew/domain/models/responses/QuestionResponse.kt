/*
 * Models one question step with its option lists, media, progress counters and navigation data.
 * Nested types cover skills, choices, grid options, pipelines and interviews. Most fields fall
 * back to null or -1, so missing data gives null instead of a failed construction.
 */
package com.teldaria.bluecrew.domain.models.responses

import com.teldaria.bluecrew.domain.models.bodies.Answer
import java.util.Date

/**
 * Only optionsArr, next_question, question_array and show_back_button have no default, so every
 * construction must supply them. The generated equals compares Array fields by reference, so
 * copies with equal contents are not equal.
 */
data class QuestionResponse (

        val id: Int = -1,
        val gridOptions: Array<GridOptionResponse>? = null,
        val imageUrl: String? = null,
        val inputType: String? = null,
        val interviews: Array<InterviewResponse>? = null,
        val isMultipleChoice: Boolean = false,
        val isOptional: Boolean = false,
        val maxChars: Int? = null,
        val minChars: Int? = null,
        val num_answered: Int? = null,
        val num_questions: Int? = null,
        val options: Array<String>? = null,
        val optionsArr: Array<ChoiceItem>,
        val pipelines: Array<PipelineResponse>? = null,
        val progress: Float? = null,
        val referralBonus: String? = null,
        val skills: Array<String>? = null,
        val title: Array<String>? = null,
        val type: String? = null,
        val next_question: Int,
        val videoUrl: String? = null,
        val choices: Array<String>? = null,
        val choicesArr: Array<Int?>? = null,
        val interviewId: String? = null,
        val job: Answer.JobHistory? = null,
        val pipelineIds: Array<String>? = null,
        val text: String? = null,
        val skillsArr: Array<SkillItem>? = null,
        val question_array: Array<Int?>,
        val show_back_button: Boolean,

        ) {

    data class SkillItem(
            val id: Int = -1,
            val name: String? = null
    )

    /**
     * isSelected is mutable and is part of equals and hashCode, so toggling it changes the item's
     * hash.
     */
    data class ChoiceItem(
            val id: Int = -1,
            val answer: String? = null,
            var isSelected: Boolean = false)


    data class GridOptionResponse(
            val name: String? = null,
            val url: String? = null
    )

    data class PipelineResponse(
            val id: String? = null,
            val city: String? = null,
            val companyName: String? = null,
            val hours: Int = -1,
            val logo: String? = null,
            val shiftType: Int = -1,
            val title: String? = null,
            val wage: String? = null,
    )

    /**
     * Latitude and longitude default to 0.0, so a missing location looks the same as the point
     * 0,0.
     */
    data class InterviewResponse(
            val id: String? = null,
            val city: String? = null,
            val endTime: Date? = null,
            val latitude:Double=0.0,
            val longitude:Double=0.0,
            val startTime: Date? = null,
            val title: String? = null,
    )
}
