/*
 * Carries code, vid and a point amount through a Parcel as two nullable strings and a Long,
 * restored by CREATOR in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestVote(
    var code: String? = null,
    var vid: String? = null,
    var point: Long = 0
): Parcelable {

    private class RequestVoteCreator : Parcelable.Creator<RequestVote> {
        override fun createFromParcel(parcel: Parcel): RequestVote {
            return with(parcel) {
                RequestVote(
                    code = readString(),
                    vid = readString(),
                    point = readLong()
                )
            }
        }

        override fun newArray(size: Int): Array<RequestVote?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestVote> = RequestVoteCreator()
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    /**
     * Writes code and vid even when they are null, so the creator's readString calls stay aligned
     * and return null for them.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        return with(out) {
            writeString(code)
            writeString(vid)
            writeLong(point)
        }
    }
}
