/*
 * Writes a profile record of one string, five longs and one int into a Parcel and reads it back by
 * position through CREATOR.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ProfileData(var pic: String? = "", var exp: Long, var next: Long, var lv: Int, var point1: Long, var point2: Long, var cash: Long) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(pic)
            writeLong(exp)
            writeLong(next)
            // lv is the only int among the longs, so writing or reading it as a long would shift
            // every field after it.
            writeInt(lv)
            writeLong(point1)
            writeLong(point2)
            writeLong(cash)
        }
    }

    companion object CREATOR : Parcelable.Creator<ProfileData> {
        override fun createFromParcel(source: Parcel): ProfileData {
            return ProfileData(source.readString(), source.readLong(), source.readLong(), source.readInt(), source.readLong(), source.readLong(), source.readLong())
        }

        override fun newArray(size: Int): Array<ProfileData?> {
            return arrayOfNulls(size)
        }
    }
}
