/*
 * Lets a list of vote contents and two optional strings travel inside a Parcel. writeToParcel and
 * createFromParcel must handle the fields in the same order: a presence flag, then the item count
 * and the items, then ydate, then yindex. If either side changes that order, every field read
 * after the change is read wrongly.
 */
package com.dalnolin.mmt._frame._main.vote

import android.os.Parcel
import android.os.Parcelable

import com.dalnolin.mmt.network.model.VoteContentsData

data class LoungeSectionVoteYesterday(var vote: List<VoteContentsData>?, var ydate: String? = null, var yindex: String? = null) : Parcelable{

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<LoungeSectionVoteYesterday> = VoteYesterdayCreator()

        private class VoteYesterdayCreator : Parcelable.Creator<LoungeSectionVoteYesterday>{
            override fun createFromParcel(parcel: Parcel): LoungeSectionVoteYesterday {
                return LoungeSectionVoteYesterday(
                    // a leading 0 marks a null list, otherwise the size and the items follow
                    if (parcel.readInt() == 0) {
                        null
                    } else {
                        // The size read here is the one written after the flag, so a list of 3
                        // reads 1, then 3, then three item records.
                        parcel.readInt().let {
                            ArrayList<VoteContentsData>(it).apply {
                                for (i in 0 until it) {
                                    // Each item is rebuilt by VoteContentsData's own creator,
                                    // which must match the data.writeToParcel call on the writing
                                    // side.
                                    add(VoteContentsData.CREATOR.createFromParcel(parcel))
                                }
                            }
                        }
                    },
                    parcel.readString(),
                    parcel.readString())
            }

            override fun newArray(size: Int): Array<LoungeSectionVoteYesterday?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        if (vote == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Within this branch vote is non-null, so the reader gets the real item count it needs
            // to stop reading items.
            out.writeInt(vote?.size?:0)
            vote?.let {
                for (data in it) {
                    data.writeToParcel(out, flags)
                }
            }
        }

        // ydate and yindex may be null, and readString gives null back for a null that writeString
        // wrote.
        out.writeString(ydate)
        out.writeString(yindex)
    }
}
