/*
 * Holds one edited work-history entry; every field is required, and skills are
 * QuestionResponse.SkillItem values.
 */
package com.teldaria.bluecrew.domain.models.responses

class EditWorkHistoryResponse(
  val id: Int,
  val company_name: String,
  val title: String,
  val length: String,
  val end_date: String,
  val skillsArr: List<QuestionResponse.SkillItem>,
)
