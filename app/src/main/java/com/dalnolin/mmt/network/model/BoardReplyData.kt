/*
 * Represents one reply with its id, text, like count, date, two flags and a nested writer, written
 * to a Parcel in the order BoardReplyDataCreator expects.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BoardReplyData(
    var _id: String,
    var contents: String,
    var like: Long,
    var adate: String,
    var is_my: Boolean,
    var is_like: Boolean,
    var writer: UserData
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(_id)
        out.writeString(contents)
        out.writeLong(like)
        out.writeString(adate)
        // Each flag is written as an Int, 1 for true and 0 for false.
        out.writeInt(if (is_my) 1 else 0)
        out.writeInt(if (is_like) 1 else 0)
        // The writer is written inline with no marker, so its fields sit directly after is_like,
        // where the creator reads them.
        writer.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoardReplyData> = BoardReplyDataCreator()
    }
}
