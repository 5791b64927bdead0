/*
 * Parcels one mission record by writing goal, name, code, reward, progress and clear in a fixed
 * order, then rebuilding it in CREATOR from reads in that same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class MissionData(var goal      : Long,
                       var name      : String,
                       var code      : String,
                       var reward    : Int,
                       var progress  : Long,
                       var clear     : Boolean):Parcelable
{
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(goal)
        out.writeString(name)
        out.writeString(code)
        out.writeInt(reward)
        out.writeLong(progress)
        // clear is stored as 1 or 0, and on reading any nonzero int becomes true.
        out.writeInt(if(clear) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MissionData> {
            // name and code are read with !!, so a parcel holding a null string at either position
            // throws here.
            override fun createFromParcel(parcel: Parcel) =
                    MissionData(parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt(),
                        parcel.readLong(),
                        parcel.readInt() != 0)

            override fun newArray(size: Int): Array<MissionData?> = arrayOfNulls(size)
        }
    }
}
