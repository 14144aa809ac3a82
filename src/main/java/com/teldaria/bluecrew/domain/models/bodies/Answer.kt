/*
 * Holds an answer in one of several optional forms: choices, text, a job history, or the data
 * needed to create a user. Every field defaults to null. JobHistory derives its started and
 * complete states from its own fields. UserCreate can travel through a Parcel, which needs its
 * read and write orders to stay aligned.
 */
package com.teldaria.bluecrew.domain.models.bodies

import android.os.Parcel
import android.os.Parcelable

data class Answer(
    val choices: List<String>? = null,
    val choicesArr: Array<Int>? = null,
    val interviewId: String? = null,
    val job: JobHistory? = null,
    val pipelineIds: List<String>? = null,
    val text: String? = null,
    val userCreate: UserCreate? = null
) {
    data class JobHistory(
        val company: String = "",
        val title: String = "",
        val duration: String = "",
        val endYear: String = "",
        val skills: List<String> = emptyList()
    ) {
        /**
         * True if either company or title holds a non-blank value. company "" with title " " gives
         * false.
         */
        val isStarted: Boolean
            get() = company.isNotBlank() || title.isNotBlank()

        /**
         * Needs all four text fields to be non-blank and at least one skill. A blank endYear alone
         * makes it false.
         */
        val isComplete: Boolean
            get() = company.isNotBlank() && duration.isNotBlank() && endYear.isNotBlank()
                    && skills.isNotEmpty() && title.isNotBlank()
    }

    data class UserCreate(
        val branchParams: String?,
        val code: String?,
        val email: String,
        val firstName: String?,
        val lastName: String?,
        val password: String?,
        val phone: String?,
        val referredFrom: String? = null,
        val referrerCode: String?,
        val zipcode: String
    ) : Parcelable {
        companion object CREATOR : Parcelable.Creator<UserCreate> {
            override fun createFromParcel(parcel: Parcel): UserCreate {
                // The reads follow writeToParcel's order exactly. email and zipcode use !!, so
                // null in either throws.
                return UserCreate(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                )
            }

            override fun newArray(size: Int): Array<UserCreate?> {
                return arrayOfNulls(size)
            }
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(branchParams)
            parcel.writeString(code)
            parcel.writeString(email)
            parcel.writeString(firstName)
            parcel.writeString(lastName)
            parcel.writeString(password)
            parcel.writeString(phone)
            // referredFrom is written even when it keeps its default null, so the reader's
            // positions stay aligned.
            parcel.writeString(referredFrom)
            parcel.writeString(referrerCode)
            parcel.writeString(zipcode)
        }

        override fun describeContents(): Int {
            return 0
        }
    }
}
