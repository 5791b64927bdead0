/*
 * Holds seq, type, range, skip and limit for a request and moves them through a Parcel as one Long
 * followed by four Ints, rebuilt by CREATOR.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

data class RequestUserArtistTotal(
    var seq: Long = 0L,
    var type: Int = 0,
    var range: Int = 0,
    var skip: Int = 0,
    var limit: Int = AppConstants.SIZE_DEFAULT_LIST_LIMIT
): Parcelable {

    private class RequestUserArtistTotalCreator : Parcelable.Creator<RequestUserArtistTotal> {
        override fun createFromParcel(parcel: Parcel): RequestUserArtistTotal {
            return with(parcel) {
                // The Parcel stores no field names, so the read order must mirror writeToParcel
                // exactly; swapping two Int reads would silently mix up type, range, skip and
                // limit.
                RequestUserArtistTotal(
                    seq = readLong(),
                    type = readInt(),
                    range = readInt(),
                    skip = readInt(),
                    limit = readInt()
                )
            }
        }

        override fun newArray(size: Int): Array<RequestUserArtistTotal?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestUserArtistTotal> = RequestUserArtistTotalCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        return with(out) {
            writeLong(seq)
            writeInt(type)
            writeInt(range)
            writeInt(skip)
            writeInt(limit)
        }
    }
}
