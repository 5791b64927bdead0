/*
 * Carries a content type and an optional tid through a Parcel, writing and reading type first and
 * tid second.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestContentsData(var type: Int = 0, var tid: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        // tid may be null; readString hands the null back, so the rebuilt object keeps it.
        parcel.writeString(tid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestContentsData> {
        override fun createFromParcel(parcel: Parcel): RequestContentsData {
            return RequestContentsData(
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RequestContentsData?> {
            return arrayOfNulls(size)
        }
    }
}
