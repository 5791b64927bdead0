/*
 * Carries a user's seq, pic, name and lv values through a Parcel, writing and reading them as a
 * long, a string, a string and an int, in that order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class UserData(var seq : Long
                    ,var pic : String
                    ,var name : String
                    ,var lv : Int
)  : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(seq)
        out.writeString(pic)
        out.writeString(name)
        out.writeInt(lv)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserData> = object : Parcelable.Creator<UserData> {
            override fun createFromParcel(parcel: Parcel): UserData {
                // Reads follow writeToParcel's order exactly, so a new field needs a write there
                // and a read here at the same position.
                return UserData(
                    parcel?.readLong()!! //seq
                    ,parcel?.readString()!! //pic
                    ,parcel?.readString()!! //name
                    ,parcel?.readInt()!! //lv
                )
            }

            override fun newArray(size: Int): Array<UserData?> {
                return arrayOfNulls(size)
            }

        }
    }

}
