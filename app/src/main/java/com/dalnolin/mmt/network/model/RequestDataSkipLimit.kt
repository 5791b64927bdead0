/*
 * Holds an optional data string with skip and limit paging values, and flattens them into an
 * Android Parcel and back; writeToParcel and CREATOR.createFromParcel must use the same field
 * order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

/**
 * With the defaults, skip is 0 and limit is AppConstants.SIZE_DEFAULT_LIST_LIMIT.
 */
data class RequestDataSkipLimit(var data: String? = null, var skip: Int = 0, var limit: Int = AppConstants.SIZE_DEFAULT_LIST_LIMIT) : Parcelable {

    /**
     * Written as data, skip, limit. Swapping the two int reads would silently exchange skip and
     * limit without any error.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // data may be null, because writeString accepts null and readString returns it.
        parcel.writeString(data)
        parcel.writeInt(skip)
        parcel.writeInt(limit)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestDataSkipLimit> {
        override fun createFromParcel(parcel: Parcel): RequestDataSkipLimit {
            // The reads follow the write order: data, then skip, then limit.
            return RequestDataSkipLimit(
                parcel.readString(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<RequestDataSkipLimit?> {
            return arrayOfNulls(size)
        }
    }
}
