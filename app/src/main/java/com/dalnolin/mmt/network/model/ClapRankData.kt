/*
 * Carries one ranking entry as five constructor values and makes it Parcelable, also when nested
 * inside ClapRankRootData; writeToParcel and the creator handle those five values in the same
 * order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ClapRankData(
    var pic: String,
    var code: String,
    var name: String,
    var fan: Long,
    var clap: Long
) : Parcelable {
    companion object {
        private class ClapRankDataCreator : Parcelable.Creator<ClapRankData> {
            override fun createFromParcel(parcel: Parcel): ClapRankData {
                return ClapRankData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readLong()
                )
            }

            override fun newArray(size: Int): Array<ClapRankData?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ClapRankData> = ClapRankDataCreator()
    }

    /**
     * These body properties are not written to the Parcel, so a copy made through CREATOR has them
     * at their defaults, and as data-class body members they are also left out of equals, hashCode
     * and copy.
     */
    var cut: Boolean = false
    var month: Int = 0
    var rank: Int = 0
    var end: String = ""


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pic)
        out.writeString(code)
        out.writeString(name)
        out.writeLong(fan)
        out.writeLong(clap)
    }
}
