/*
 * Holds one user's entry (picture, name, level, like flag, total and rank) and lets Android pass
 * it between components as a Parcelable. It does this by writing its nine fields in one fixed
 * order and reading them back in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class UserPrivateData(
    var seq: Long,
    var pic: String,
    var name: String,
    var lv: Int,
    var adate: String? = null,
    var like: Boolean,
    var total: Long,
    var rank: Int = 0,
    var is_my: Boolean
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<UserPrivateData> {
        override fun createFromParcel(parcel: Parcel): UserPrivateData {
            // Reads must mirror the writeToParcel order exactly. The two Booleans come back from
            // ints, where any nonzero value means true. pic and name fail on a null string, but
            // adate may stay null.
            return UserPrivateData(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readLong(),
                parcel.readInt(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<UserPrivateData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(seq)
        out.writeString(pic)
        out.writeString(name)
        out.writeInt(lv)
        out.writeString(adate)
        // Booleans are stored as 1 or 0 because the reader recovers them with readInt.
        out.writeInt(if (like) 1 else 0)
        out.writeLong(total)
        out.writeInt(rank)
        out.writeInt(if (is_my) 1 else 0)
    }

}
