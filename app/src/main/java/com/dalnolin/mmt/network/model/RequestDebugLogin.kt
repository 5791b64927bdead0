/*
 * Carries a debug login seq and pw through a Parcel, with a presence flag written before seq
 * because a Long slot cannot hold null.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestDebugLogin(var seq: Long? = null, var pw: String? = null) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        val sq = seq
        if (sq == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeLong(sq)
        }
        parcel.writeString(pw)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestDebugLogin> {
        override fun createFromParcel(parcel: Parcel): RequestDebugLogin {
            // A leading 0 means seq was null and no Long follows; 1 means the Long comes next,
            // matching writeToParcel.
            return RequestDebugLogin(
                if (parcel.readInt() == 0 ) null else parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RequestDebugLogin?> {
            return arrayOfNulls(size)
        }
    }
}
