/*
 * Parcels a board detail request: a required _id, a skip offset, a limit that defaults to the
 * large list size, and a type int. All four are written and read in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

data class RequestBoardDetail(
    var _id: String,
    var skip: Int = 0,
    var limit: Int = AppConstants.SIZE_LARGE_LIST_LIMIT,
    var type: Int = 0
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(_id)
        out.writeInt(skip)
        out.writeInt(limit)
        out.writeInt(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestBoardDetail> = RequestBoardDetailCreator()
    }

    private class RequestBoardDetailCreator: Parcelable.Creator<RequestBoardDetail> {
        override fun createFromParcel(parcel: Parcel): RequestBoardDetail {
            // _id is declared non-null, so the !! throws if the parcel holds a null string at that
            // position.
            return RequestBoardDetail(
                parcel.readString()!!, parcel.readInt(), parcel.readInt(), parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RequestBoardDetail?> {
            return arrayOfNulls(size)
        }
    }
}
