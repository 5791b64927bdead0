/*
 * Carries seven roulette values so Android components can pass them to each other as a Parcel.
 * writeToParcel writes the fields in declaration order, and CREATOR reads them back in that same
 * order. Both sides must change together whenever a field is added, removed or reordered.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RoulettePrepare(var delay: Int//횟수 딜레이 값
                           , var next: String//역번
                           , var active: Boolean//룰렛사용가능 여부
                           , var key: String//가챠키
                           , var fdpass: Boolean//최초 1회 패스권 여부
                           , var reduce: Boolean//차감사용/미사용 여부
                           , var time: Int//1회 뽑기 소요시간
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(delay)
        out.writeString(next)
        // Booleans travel as ints: true is written as 1 and false as 0, and the reader treats any
        // nonzero int as true.
        out.writeInt(if(active) 1 else 0)
        out.writeString(key)
        out.writeInt(if(fdpass) 1 else 0)
        out.writeInt(if(reduce) 1 else 0)
        out.writeInt(time)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoulettePrepare> = object : Parcelable.Creator<RoulettePrepare> {
            override fun createFromParcel(parcel: Parcel): RoulettePrepare {
                // Reads must mirror writeToParcel exactly, because reading a string where an int
                // was written would misalign every later field.
                return RoulettePrepare(
                    parcel?.readInt()!! //delay
                    ,parcel?.readString()!! //next
                    ,(parcel?.readInt() != 0) //active
                    ,parcel?.readString()!! //key
                    ,(parcel?.readInt() != 0) //fdpass
                    ,(parcel?.readInt() != 0) //reduce
                    ,parcel?.readInt()!! //time
                )
            }

            override fun newArray(size: Int): Array<RoulettePrepare?> {
                return arrayOfNulls(size)
            }

        }
    }
}
