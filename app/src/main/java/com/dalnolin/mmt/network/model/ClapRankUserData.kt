/*
 * Makes a user ranking record of seven constructor values Parcelable, writing a Long, four
 * Strings, a Long and an Int in constructor order and reading them back in that same order through
 * the private creator.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 박수 순위, 사용자 반환 데이터
 */
data class ClapRankUserData(
    var seq: Long,
    var pic: String,
    var code: String,
    var name: String,
    var artist: String,
    var clap: Long,
    var lv: Int
) : Parcelable {
    companion object {
        private class ClapRankUserDataCreator : Parcelable.Creator<ClapRankUserData> {
            override fun createFromParcel(parcel: Parcel): ClapRankUserData {
                return ClapRankUserData(
                    parcel.readLong(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ClapRankUserData?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ClapRankUserData> = ClapRankUserDataCreator()
    }

    /**
     * rank is not parcelled, so an unparcelled copy starts at 0, and it is outside equals,
     * hashCode and copy.
     */
    var rank: Int = 0

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(seq)
        out.writeString(pic)
        out.writeString(code)
        out.writeString(name)
        out.writeString(artist)
        out.writeLong(clap)
        out.writeInt(lv)
    }
}
