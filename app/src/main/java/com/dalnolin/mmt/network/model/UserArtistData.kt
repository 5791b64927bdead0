/*
 * Holds one artist's totals for a user and flattens them into a Parcel in a fixed field order:
 * three strings, a long, a double and two longs. CREATOR rebuilds the object by reading the same
 * types in the same sequence, so any edit to one side needs the matching edit on the other.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class UserArtistData(var pic: String //아티스트 썸네일
                          , var code: String //아티스트 코드
                          , var name: String //아티스트 명
                          , var total: Long//누적 수
                          , var per: Double//누적 퍼센트
                          , var days: Long//날짜수
                          , var rank: Long//순위

) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(pic)
        out.writeString(code)
        out.writeString(name)
        out.writeLong(total)
        // per sits between total and days as a double, so the reader must call readDouble at this
        // exact position, or days and rank would be read from the wrong bytes.
        out.writeDouble(per)
        out.writeLong(days)
        out.writeLong(rank)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserArtistData> = object : Parcelable.Creator<UserArtistData> {
            override fun createFromParcel(parcel: Parcel): UserArtistData {
                return UserArtistData(
                    parcel?.readString()!! //pic
                    ,parcel?.readString()!! //code
                    ,parcel?.readString()!! //name
                    ,parcel?.readLong()!! //total
                    ,parcel?.readDouble()!! //per
                    ,parcel?.readLong()!! //days
                    ,parcel?.readLong()!! //rank
                )
            }

            override fun newArray(size: Int): Array<UserArtistData?> {
                return arrayOfNulls(size)
            }

        }
    }
}
