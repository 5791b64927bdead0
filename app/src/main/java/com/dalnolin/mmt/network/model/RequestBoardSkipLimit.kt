/*
 * Holds paging and filter values for a board request and moves them through a Parcel;
 * writeToParcel and createFromParcel pass the six fields in the same fixed order, since a Parcel
 * keeps no field names.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

data class RequestBoardSkipLimit(
    var type: Int = 0,
    var view: Int = 0,
    var code: String? = null,
    var keyword: String? = null,
    var skip: Int = 0,
    var limit: Int = AppConstants.SIZE_DEFAULT_LIST_LIMIT
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(view)
        // code and keyword are nullable; a null written here comes back as null from readString,
        // so the read side needs no null check.
        parcel.writeString(code)
        parcel.writeString(keyword)
        parcel.writeInt(skip)
        parcel.writeInt(limit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestBoardSkipLimit> {
        override fun createFromParcel(parcel: Parcel): RequestBoardSkipLimit {
            return RequestBoardSkipLimit(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RequestBoardSkipLimit?> {
            return arrayOfNulls(size)
        }
    }
}
