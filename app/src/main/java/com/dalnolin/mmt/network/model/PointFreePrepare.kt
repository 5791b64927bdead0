/*
 * Carries one record of eleven fields through an Android Parcel so it can pass between components.
 * A Parcel stores values by position and keeps no names, so writeToParcel and createFromParcel
 * must match field by field in both order and type.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class PointFreePrepare(var _id: String, var type: Int, var name: String, var pg: Int, var max: Int, var point: Long, var next: String, var key: String, var pass: Boolean, var fdpass: Boolean, var ads: Int = 0) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(_id)
            writeInt(type)
            writeString(name)
            writeInt(pg)
            writeInt(max)
            writeLong(point)
            writeString(next)
            writeString(key)
            // Both flags are stored as ints, 1 for true and 0 for false, and the reader treats any
            // nonzero int as true.
            writeInt(if (pass) 1 else 0)
            writeInt(if (fdpass) 1 else 0)
            writeInt(ads)
        }
    }

    companion object CREATOR : Parcelable.Creator<PointFreePrepare> {
        override fun createFromParcel(source: Parcel): PointFreePrepare {
            return PointFreePrepare(source.readString(), source.readInt(), source.readString(), source.readInt(), source.readInt(), source.readLong(), source.readString(), source.readString(), source.readInt() != 0, source.readInt() != 0, source.readInt())
        }

        override fun newArray(size: Int): Array<PointFreePrepare?> {
            return arrayOfNulls(size)
        }
    }
}
