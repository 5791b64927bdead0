/*
 * Holds one board post as a parcelable record and flattens it into a Parcel in declaration order,
 * so the private creator can rebuild it by reading the same sequence back. Booleans travel as ints
 * and the nested writer is written inline, so the write list and read list must change together.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BoardContentsData(
    var _id: String,
    var pic : Boolean = false,
    var title:String,
    var contents:String? = "",
    var like:Long,
    var reply:Long,
    var adate:String,
    var op:String,
    var vid:String,

    var is_my:Boolean,
    var is_like:Boolean,
    var writer: UserData,
    var wimg:String,
    var is_link: Boolean
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(_id)
        // Each Boolean is stored as 1 or 0, and the reader turns any nonzero int back into true.
        out.writeInt(if (pic) 1 else 0)
        out.writeString(title)
        out.writeString(contents)
        out.writeLong(like)
        out.writeLong(reply)
        out.writeString(adate)
        out.writeString(op)
        out.writeString(vid)
        out.writeInt(if (is_my) 1 else 0)
        out.writeInt(if (is_like) 1 else 0)
        // The writer's fields are embedded with no length or flag, so UserData's creator must read
        // exactly what this writes or every later field shifts.
        writer.writeToParcel(out, flags)
        out.writeString(wimg)
        out.writeInt(if (is_link) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoardContentsData> = ContentsCreator()

        private class ContentsCreator : Parcelable.Creator<BoardContentsData> {

            // Kotlin evaluates these arguments left to right, so the reads consume the parcel in
            // writeToParcel's order.
            override fun createFromParcel(parcel: Parcel) = BoardContentsData(
                parcel.readString(), parcel.readInt() != 0, parcel.readString(),
                parcel.readString(), parcel.readLong(), parcel.readLong(),
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readInt() != 0, parcel.readInt() != 0,UserData.CREATOR.createFromParcel(parcel),
                parcel.readString(), parcel.readInt() != 0
            )

            override fun newArray(size: Int): Array<BoardContentsData?> {
                return arrayOfNulls(size)
            }

        }
    }
}
