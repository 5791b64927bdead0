/*
 * Parcels a paged search request: an optional keyword, a show flag, a skip offset, and a limit
 * that defaults to the standard list size. The creator reads the values back in write order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

data class RequestMelviTix(
    var keyword: String? = null,
    var show: Boolean = false,
    var skip: Int = 0,
    var limit: Int = AppConstants.SIZE_DEFAULT_LIST_LIMIT
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(keyword)
        // A boolean is stored as the int 1 or 0, and the reader treats any nonzero value as true.
        out.writeInt(if (show) 1 else 0)
        out.writeInt(skip)
        out.writeInt(limit)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestMelviTix> = RequestMelviTixCreator()
    }

    private class RequestMelviTixCreator: Parcelable.Creator<RequestMelviTix> {
        override fun createFromParcel(parcel: Parcel): RequestMelviTix {
            return RequestMelviTix(
                parcel.readString(), parcel.readInt() != 0, parcel.readInt(), parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RequestMelviTix?> {
            return arrayOfNulls(size)
        }
    }
}
