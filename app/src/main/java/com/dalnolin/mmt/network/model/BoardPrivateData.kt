/*
 * Holds one private board message and parcels its fields in declaration order, with the writer
 * appended through its own parcel code, and the creator reads them back in that order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BoardPrivateData(
    var _id: String,
    var msg: String,
    var adate: String,
    var is_my: Boolean,
    var pin: Boolean,
    var writer: UserData
): Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(_id)
        out.writeString(msg)
        out.writeString(adate)
        // Flags are written as 1 or 0 and read back as true for any nonzero int.
        out.writeInt(if (is_my) 1 else 0)
        out.writeInt(if (pin) 1 else 0)
        writer.writeToParcel(out, flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoardPrivateData> = ContentsCreator()

        private class ContentsCreator : Parcelable.Creator<BoardPrivateData> {

            // Arguments are evaluated left to right, so reads match the write order, and a new
            // field must go in the same position in both lists.
            override fun createFromParcel(parcel: Parcel) = BoardPrivateData(
                parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readInt() != 0, parcel.readInt() != 0, UserData.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<BoardPrivateData?> {
                return arrayOfNulls(size)
            }

        }
    }
}
