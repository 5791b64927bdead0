/*
 * Carries a lounge vote payload across Android Parcel boundaries by writing each field in a fixed
 * order and reading it back in that same order through CREATOR. Each nullable nested object or
 * list is preceded by an int flag, 0 for null and 1 for present, and each list also carries its
 * element count. The nested elements delegate to their own writeToParcel and CREATOR. The writer
 * and the reader must change together, because one added or reordered field misaligns every later
 * read.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class LoungeVoteData(
    var now               : VoteData?,
    var prev              : PreviousVoteData?,
    var banner            : List<BannerData>?,
    var yd                : List<VoteContentsData>?,
    var ready             : LoungeVoteReadyData?,
    var point2            : Long,
    var rv                : Boolean,
    var nm                : Int,
    var ydate             : String,
    var yindex            : String,
    var nt                : Long,
    var ev                : Int = 0,
    var iv                :Boolean
):Parcelable{

    override fun describeContents(): Int  = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        when(now){
            null -> {out.writeInt(0)}
            else -> {
                out.writeInt(1)
                // The flag tells createFromParcel whether to call VoteData.CREATOR, and the !! is
                // only reached on this non-null branch.
                now!!.writeToParcel(out, flags)
            }
        }

        when(prev){
            null -> {out.writeInt(0)}
            else -> {
                out.writeInt(1)
                prev!!.writeToParcel(out, flags)
            }
        }

        when(banner){
            null -> {out.writeInt(0)}
            else -> {
                out.writeInt(1)
                // The size follows the flag, so two banners write 1, 2 and then both entries. An
                // empty list writes 1, 0 and comes back empty rather than null.
                out.writeInt(banner!!.size)
                for(banner in banner!!){
                    banner.writeToParcel(out, flags)
                }
            }
        }

        when(yd){
            null -> {out.writeInt(0)}
            else -> {
                out.writeInt(1)
                out.writeInt(yd!!.size)
                for(voteContents in yd!!){
                    voteContents.writeToParcel(out, flags)
                }
            }
        }

        when(ready){
            null -> {out.writeInt(0)}
            else -> {
                out.writeInt(1)
                ready!!.writeToParcel(out, flags)
            }
        }
        // These primitive fields follow the nested blocks in exactly the order the constructor
        // arguments are read in createFromParcel.
        out.writeLong(point2)
        // Booleans go out as 1 or 0, and the reader treats any nonzero int as true.
        out.writeInt(if(this.rv) 1 else 0)
        out.writeInt(nm)
        out.writeString(ydate)
        out.writeString(yindex)
        out.writeLong(nt)
        out.writeInt(ev)
        out.writeInt(if(this.iv) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR   = object : Parcelable.Creator<LoungeVoteData> {
            override fun createFromParcel(parcel: Parcel): LoungeVoteData {

                // Each readInt here consumes a presence flag, and a 0 yields null without touching
                // the nested creator.
                val nowData =
                    if(parcel.readInt() == 0) null
                    else VoteData.CREATOR.createFromParcel(parcel)

                val prevData =
                    if(parcel.readInt() == 0) null
                    else PreviousVoteData.CREATOR.createFromParcel(parcel)

                val bannerDataList =
                        if(parcel.readInt() == 0) null
                        else ArrayList<BannerData>().apply {
                            val size = parcel.readInt()

                            for(i in 0 until size){
                                add(BannerData.CREATOR.createFromParcel(parcel)!!)
                            }
                        }

                val voteContentsDataList =
                    if(parcel.readInt() == 0) null
                    else ArrayList<VoteContentsData>().apply {
                        val size = parcel.readInt()

                        for(i in 0 until size){
                            add(VoteContentsData.CREATOR.createFromParcel(parcel)!!)
                        }
                    }

                val ready =
                    if(parcel.readInt() == 0) null
                    else LoungeVoteReadyData.CREATOR.createFromParcel(parcel)

                // Kotlin evaluates arguments left to right, so the reads follow the written order:
                // point2, rv, nm, ydate, yindex, nt, ev, iv. ydate and yindex must have been
                // written non-null, since !! throws on a null string.
                return LoungeVoteData(nowData, prevData, bannerDataList, voteContentsDataList, ready,
                    parcel.readLong(), parcel.readInt() != 0, parcel.readInt(), parcel.readString()!!,
                    parcel.readString()!!, parcel.readLong(), parcel.readInt(), parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<LoungeVoteData?> = arrayOfNulls(size)
        }
    }
}
