/*
 * Holds a tid with skip and limit paging values and moves them through an Android Parcel, rebuilt
 * by CREATOR. The creator must read fields in the same order that writeToParcel writes them.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

data class RequestTidSkipLimit(
    var tid: String? = null,
    var skip: Int = 0,
    var limit: Int = AppConstants.SIZE_DEFAULT_LIST_LIMIT
) : Parcelable {

    private class RequestTidSkipLimitCreator : Parcelable.Creator<RequestTidSkipLimit> {
        override fun createFromParcel(parcel: Parcel): RequestTidSkipLimit {
            return with(parcel) {
                // Reads the string first, then skip, then limit, mirroring writeToParcel; a tid
                // written as null comes back as null.
                RequestTidSkipLimit(
                    tid = readString(),
                    skip = readInt(),
                    limit = readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<RequestTidSkipLimit?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestTidSkipLimit> = RequestTidSkipLimitCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        return with(out) {
            writeString(tid)
            writeInt(skip)
            writeInt(limit)
        }
    }
}
