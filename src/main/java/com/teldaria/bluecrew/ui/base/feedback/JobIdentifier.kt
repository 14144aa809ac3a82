/*
 * Carries a job id and a shift number through a Parcel. writeToParcel and createFromParcel must
 * keep the same field order, the string first and then the int.
 */
package com.teldaria.bluecrew.ui.base.feedback

import android.os.Parcel
import android.os.Parcelable

data class JobIdentifier(
    val jobId: String,
    val shift: Int
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(jobId)
        parcel.writeInt(shift)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because it is named CREATOR, Android finds it as the Parcelable creator through that static
     * field.
     */
    companion object CREATOR : Parcelable.Creator<JobIdentifier> {
        override fun createFromParcel(parcel: Parcel): JobIdentifier {
            return JobIdentifier(
                parcel.readString(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<JobIdentifier?> {
            return arrayOfNulls(size)
        }
    }
}
