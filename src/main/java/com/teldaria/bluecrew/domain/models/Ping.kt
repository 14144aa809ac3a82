/*
 * An immutable ping record that can be passed through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, because a Parcel has no field
 * names.
 */
package com.teldaria.bluecrew.domain.models

import android.os.Parcel
import android.os.Parcelable
import com.teldaria.bluecrew.data.enums.ConfirmType
import java.util.Date

data class Ping(
    val company: String?,
    val confirmResponse: String?,
    val jobId: String?,
    val id: String,
    val isOnInterview: Boolean,
    val message: String?,
    val rejectResponse: String?,
    val screen: ConfirmType,
    val start: Date?,
    val title: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Ping> {
        /**
         * Each read here must match the write at the same position in writeToParcel.
         */
        override fun createFromParcel(parcel: Parcel): Ping {
            return Ping(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                ConfirmType.valueOf(parcel.readString()!!),
                parcel.readSerializable() as Date?,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Ping?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(company)
        parcel.writeString(confirmResponse)
        parcel.writeString(jobId)
        parcel.writeString(id)
        // The boolean is stored as 1 or 0, and any non-zero value reads back as true.
        parcel.writeInt(if (isOnInterview) 1 else 0)
        parcel.writeString(message)
        parcel.writeString(rejectResponse)
        // The enum is stored by its name, so renaming a constant breaks parcels written before the
        // rename.
        parcel.writeString(screen.name)
        parcel.writeSerializable(start)
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }
}
