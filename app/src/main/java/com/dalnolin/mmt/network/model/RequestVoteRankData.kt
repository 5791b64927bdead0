/*
 * Holds seven request fields and makes them Parcelable. writeToParcel flattens the fields in a
 * fixed order, and CREATOR rebuilds an instance by reading them back in that same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

data class RequestVoteRankData(
    var type: Int = 0,
    var vid: String? = null,
    var update: Boolean = false,
    var code: String? = null,
    var skip: Int = 0,
    var limit: Int = AppConstants.SIZE_LARGE_LIST_LIMIT,
    var daily: Boolean = false
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(this.type)
        out.writeString(this.vid)
        // Booleans are written as 1 or 0, and the reader treats any nonzero int as true. So
        // update=true writes 1 and reads back as true.
        out.writeInt(if (this.update) 1 else 0)
        out.writeString(this.code)
        out.writeInt(this.skip)
        out.writeInt(this.limit)
        out.writeInt(if (this.daily) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RequestVoteRankData> = RequestVoteRankDataCreator()

        private class RequestVoteRankDataCreator : Parcelable.Creator<RequestVoteRankData> {
            override fun createFromParcel(source: Parcel): RequestVoteRankData {
                // Arguments are read by position in write order: type, vid, update, code, skip,
                // limit, daily. Swapping two reads would put a value into the wrong field.
                return RequestVoteRankData(
                    source.readInt(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<RequestVoteRankData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
