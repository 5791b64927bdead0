/*
 * Carries a skip and limit paging pair and lets Android pass it through a Parcel: writeToParcel
 * writes two Ints, and CREATOR rebuilds the object by reading them back in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

/**
 * Neither field is checked, so any Int, including negative values, survives parceling unchanged.
 */
data class RequestSkipLimit(
    var skip: Int = 0,
    var limit: Int = AppConstants.SIZE_DEFAULT_LIST_LIMIT
) : Parcelable {

    private class RequestSkipLimitCreator : Parcelable.Creator<RequestSkipLimit> {
        override fun createFromParcel(parcel: Parcel): RequestSkipLimit {
            return with(parcel) {
                RequestSkipLimit(
                    skip = readInt(),
                    limit = readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<RequestSkipLimit?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestSkipLimit> = RequestSkipLimitCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        return with(out) {
            // Write order must match createFromParcel: skip then limit, both Ints. Swapping either
            // side silently swaps the two values.
            writeInt(skip)
            writeInt(limit)
        }
    }
}
