/*
 * LoungeClapData holds a set of counters, flags and an optional BoardPrivatePrepare, and carries
 * them between components as a Parcelable. writeToParcel writes every field in declaration order,
 * and CREATOR.createFromParcel reads them back in that same order, so any field added, removed or
 * reordered must be changed in both places. Booleans travel as ints (1 or 0). The nullable bp
 * travels as a presence marker followed by its own parceled body.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class LoungeClapData(
    var fan: Long,
    var m_day: Long,
    var m_clap_r: Long,
    var m_clap_t_r: Long,
    var m_clap: Long,
    var clap_r: Long,
    var clap: Long,
    var clap_t: Long,
    var point1: Long,
    var n_m: Int,
    var dday: String,
    var birth: Boolean,
    var lv: Int,
    var nu: Long,
    var bp: BoardPrivatePrepare?,
    var ap: Boolean = false,
    var limit: Int = 10,
    var like: Int = 10,
    var total: Long,
    var today: Long
) : Parcelable {
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeLong(fan)
        parcel.writeLong(m_day)
        parcel.writeLong(m_clap_r)
        parcel.writeLong(m_clap_t_r)
        parcel.writeLong(m_clap)
        parcel.writeLong(clap_r)
        parcel.writeLong(clap)
        parcel.writeLong(clap_t)
        parcel.writeLong(point1)
        parcel.writeInt(n_m)
        parcel.writeString(dday)
        // Written as an int, and read back as true for any nonzero value.
        parcel.writeInt(if (birth) 1 else 0)
        parcel.writeInt(lv)
        parcel.writeLong(nu)
        // Writes marker 0 for null, or 1 followed by bp's fields; the reader checks this marker
        // before calling BoardPrivatePrepare.CREATOR, which keeps later fields aligned.
        if (bp == null) {
            parcel.writeInt(0 as Int)
        } else {
            parcel.writeInt(1 as Int)
            bp?.writeToParcel(parcel, i)
        }
        parcel.writeInt(if (ap) 1 else 0)
        parcel.writeInt(limit)
        parcel.writeInt(like)
        parcel.writeLong(total)
        parcel.writeLong(today)
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoungeClapData> = object : Parcelable.Creator<LoungeClapData> {
            override fun createFromParcel(parcel: Parcel): LoungeClapData {
                // Kotlin evaluates constructor arguments left to right, so the read order is the
                // declaration order. dday is non-null on the write side, so the !! on readString
                // holds for parcels made by writeToParcel.
                return LoungeClapData(
                    parcel.readLong(), 
                    parcel.readLong(), 
                    parcel.readLong(), 
                    parcel.readLong(), 
                    parcel.readLong(),
                    parcel.readLong(), 
                    parcel.readLong(), 
                    parcel.readLong(), 
                    parcel.readLong(), 
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt(), 
                    parcel.readLong(), 
                    if (parcel.readInt() == 0)  null else BoardPrivatePrepare.CREATOR.createFromParcel(parcel),
                    parcel.readInt() != 0,
                    parcel.readInt(), 
                    parcel.readInt(), 
                    parcel.readLong(), 
                    parcel.readLong()
                )
            }

            // Returns a null-filled array of the requested size, for Parcel code that reads arrays
            // of this type.
            override fun newArray(size: Int): Array<LoungeClapData?> {
                return arrayOfNulls(size)
            }
        }


    }


}
