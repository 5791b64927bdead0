/*
 * Carries clap, rank and fan counts, date and code strings, and an optional BoardPrivatePrepare
 * for one lounge section, and serialises them to a Parcel. createFromParcel reads fields in
 * exactly the order that writeToParcel writes them, so any added or reordered field must change
 * both together. The nested bp is written inline through its own writeToParcel behind an int flag
 * rather than through writeParcelable. No class name is stored, and the reader calls
 * BoardPrivatePrepare.CREATOR directly.
 */
package com.dalnolin.mmt._frame._main.clap

import android.os.Parcel
import android.os.Parcelable
import com.dalnolin.mmt.network.model.BoardPrivatePrepare

data class LoungeSectionClap(
    var name: String? = null,
    var clap: Long = 0L,
    var rank: Long = 0L,
    var n_m: Int = 0,
    var my_clap: Long = 0,
    var my_total_rank: Long = 0,
    var my_rank: Long = 0,
    var dday: String = "",
    var code: String,
    var pic: String? = null,
    var fan: Long = 0,
    var bp: BoardPrivatePrepare? = null,
    var limit: Int = 10,
    var like: Int = 10,
    var total: Long,
    var today: Long
) : Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoungeSectionClap> = LoungeSectionClapCreator()

        class LoungeSectionClapCreator : Parcelable.Creator<LoungeSectionClap> {
            override fun createFromParcel(parcel: Parcel): LoungeSectionClap {

                val name = parcel.readString()
                val clap = parcel.readLong()
                val rank = parcel.readLong()
                val n_m = parcel.readInt()
                val my_clap = parcel.readLong()
                val my_total_rank = parcel.readLong()
                val my_rank = parcel.readLong()
                // dday and code map to non-null constructor parameters, so a null read for either
                // one fails at the !! in the constructor call below.
                val dday = parcel.readString()
                val code = parcel.readString()
                val pic = parcel.readString()
                val fan = parcel.readLong()

                // Zero means bp was null; any other value means bp's own fields follow inline, and
                // its CREATOR consumes them before limit is read.
                val count = parcel.readInt()

                val bp: BoardPrivatePrepare? = when (count) {
                    0 -> null
                    else -> BoardPrivatePrepare.CREATOR.createFromParcel(parcel)
                }

                // These four fields come after bp's inline bytes, so they line up only if
                // BoardPrivatePrepare reads back exactly what it wrote.
                val limit = parcel.readInt()
                val like = parcel.readInt()
                val total = parcel.readLong()
                val today = parcel.readLong()

                return LoungeSectionClap (
                    name,
                    clap,
                    rank,
                    n_m,
                    my_clap,
                    my_total_rank,
                    my_rank,
                    dday!!,
                    code!!,
                    pic,
                    fan,
                    bp,
                    limit,
                    like,
                    total,
                    today
                )
            }
            override fun newArray(size: Int): Array<LoungeSectionClap?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(this@LoungeSectionClap.name)
            writeLong(this@LoungeSectionClap.clap)
            writeLong(this@LoungeSectionClap.rank)
            writeInt(this@LoungeSectionClap.n_m)
            writeLong(this@LoungeSectionClap.my_clap)
            writeLong(this@LoungeSectionClap.my_total_rank)
            writeLong(this@LoungeSectionClap.my_rank)
            writeString(this@LoungeSectionClap.dday)
            writeString(this@LoungeSectionClap.code)
            writeString(this@LoungeSectionClap.pic)
            writeLong(this@LoungeSectionClap.fan)

            // The flag must come before bp's bytes; without it the reader could not tell whether
            // bp is present, and every later field would be misaligned.
            this@LoungeSectionClap.bp?.let {
                writeInt(1)
                it.writeToParcel(out, flags)
            } ?: kotlin.run {
                writeInt(0)
            }

            writeInt(this@LoungeSectionClap.limit)
            writeInt(this@LoungeSectionClap.like)
            writeLong(this@LoungeSectionClap.total)
            writeLong(this@LoungeSectionClap.today)
        }
    }


}
