/*
 * Packs a tid and reply contents into a Parcelable. The two strings are written in order, and
 * CREATOR rebuilds the object from them.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestWriteReply(
    var tid: String? = null,
    var contents: String? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.tid)
        out.writeString(this.contents)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestWriteReply> = RequestWriteReplyCreator()

        private class RequestWriteReplyCreator : Parcelable.Creator<RequestWriteReply> {
            override fun createFromParcel(source: Parcel): RequestWriteReply {
                // tid is read first and contents second, matching writeToParcel. Reversing either
                // side would swap the two values.
                return RequestWriteReply(
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<RequestWriteReply?> {
                return arrayOfNulls(size)
            }
        }
    }
}
