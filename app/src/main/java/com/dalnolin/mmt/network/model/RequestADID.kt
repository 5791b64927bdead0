/*
 * Packs an optional seq number and an optional adid string into an Android Parcel and rebuilds
 * them, so the request can travel in an Intent or Bundle. The write order and the read order must
 * match exactly.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestADID(
    var seq: Long? = null,
    var adid: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // A leading 0/1 marks whether seq is present
        seq.let {
            if (it == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                // The long is written only when seq is present, so the reader must skip readLong
                // when the flag is 0.
                out.writeLong(it)
            }
        }
        out.writeString(adid)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestADID> = RequestADIDCreator()
    }

    private class RequestADIDCreator: Parcelable.Creator<RequestADID> {
        override fun createFromParcel(parcel: Parcel): RequestADID {
            return RequestADID(
                if (parcel.readInt() == 0) null else parcel.readLong(), parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<RequestADID?> {
            return arrayOfNulls(size)
        }
    }
}
