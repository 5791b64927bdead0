/*
 * Moves a tid and pin flag through a Parcel between Android components; the write and read paths
 * must keep tid first and pin second.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestBoardPrivate(var tid: String, var pin: Boolean = false) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tid)
        // The flag is stored as an Int: true writes 1, and reading treats any nonzero value as
        // true.
        parcel.writeInt(if (pin) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestBoardPrivate> {
        override fun createFromParcel(parcel: Parcel): RequestBoardPrivate {
            return RequestBoardPrivate(
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RequestBoardPrivate?> {
            return arrayOfNulls(size)
        }
    }
}
