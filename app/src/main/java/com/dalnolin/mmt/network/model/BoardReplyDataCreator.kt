/*
 * Reads a BoardReplyData back from a Parcel in writeToParcel's order and hands the trailing writer
 * fields to UserData.CREATOR.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class BoardReplyDataCreator : Parcelable.Creator<BoardReplyData> {

    override fun createFromParcel(parcel: Parcel?): BoardReplyData {
        val p = parcel!!
        // A null parcel, or any of the three strings read back as null, throws a
        // NullPointerException through !!.
        return BoardReplyData(
            p.readString()!!,
            p.readString()!!,
            p.readLong(),
            p.readString()!!,
            p.readInt() != 0,
            p.readInt() != 0,
            UserData.CREATOR.createFromParcel(p)
        )
    }

    override fun newArray(size: Int): Array<BoardReplyData?> {
        return arrayOfNulls(size)
    }
}
