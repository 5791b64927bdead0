/*
 * Parcels the query for a paged artist picture list: two int selectors, optional code and keyword
 * strings, a skip offset, a page limit and a sort value. The creator reads all seven values back
 * by position, in write order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

data class RequestBoardArtistPictureSkipLimit(
    var type: Int = 0,
    var view: Int = 0,
    var code: String? = null,
    var keyword: String? = null,
    var skip: Int = 0,
    var limit: Int = AppConstants.SIZE_DEFAULT_LIST_LIMIT,
    var sort: Int = 0
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(type)
        out.writeInt(view)
        out.writeString(code)
        out.writeString(keyword)
        out.writeInt(skip)
        out.writeInt(limit)
        out.writeInt(sort)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestBoardArtistPictureSkipLimit> = RequestBoardArtistPictureSkipLimitCreator()
    }

    private class RequestBoardArtistPictureSkipLimitCreator: Parcelable.Creator<RequestBoardArtistPictureSkipLimit> {
        override fun createFromParcel(parcel: Parcel): RequestBoardArtistPictureSkipLimit {
            // Arguments are positional, in the order type, view, code, keyword, skip, limit and
            // sort, which is also the write order. Swapping two ints here would silently mix up
            // the values with no error.
            return RequestBoardArtistPictureSkipLimit(
                parcel.readInt(), parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RequestBoardArtistPictureSkipLimit?> {
            return arrayOfNulls(size)
        }
    }
}
