/*
 * Holds one lounge clap header record and flattens it to and from an Android Parcel. writeToParcel
 * writes the seven fields in declaration order, and createFromParcel must read them back in
 * exactly that order, because a Parcel carries no field names.
 */
package com.dalnolin.mmt._frame._main.clap

import android.os.Parcel
import android.os.Parcelable

data class LoungeSectionClapHeader(
    var name: String? = null,
    var pic: String? = null,
    var fan: Long = 0,
    var m_day: Long = 0,
    var point1: Long = 0,
    var birth: Boolean = false,
    var nu: Long = 0
):Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // name and pic may be null; writeString and readString carry the null through unchanged.
        parcel.writeString(name)
        parcel.writeString(pic)
        parcel.writeLong(fan)
        parcel.writeLong(m_day)
        parcel.writeLong(point1)
        // birth is written as int 1 or 0, and createFromParcel turns any nonzero int back into
        // true.
        parcel.writeInt(if (birth) 1 else 0)
        parcel.writeLong(nu)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoungeSectionClapHeader> {
        override fun createFromParcel(parcel: Parcel): LoungeSectionClapHeader {
            return LoungeSectionClapHeader(
                parcel.readString(),
                parcel.readString(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readLong(),
                parcel.readInt() != 0,
                parcel.readLong()
            )
        }

        override fun newArray(size: Int): Array<LoungeSectionClapHeader?> {
            return arrayOfNulls(size)
        }
    }
}
