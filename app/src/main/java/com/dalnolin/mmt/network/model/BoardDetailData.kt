/*
 * Pairs an optional post with an optional list of replies and parcels both, writing a presence
 * flag before each so null survives the round trip. Nested records are written inline by their own
 * parcel code, so the reader must take them in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BoardDetailData(
    var contents: BoardContentsData? = null,
    var reply:List<BoardReplyData>? = null
) : Parcelable {

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Flag 0 means null and nothing follows, while flag 1 means the post's fields come next.
        if(contents==null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            contents?.writeToParcel(out, flags)
        }
        if(reply==null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            // Two replies give the layout 1, 2, reply, reply; an empty list writes 1, 0 and is
            // read back as an empty list, not null.
            out.writeInt(reply!!.size)
            for(a in reply!!) {
                a.writeToParcel(out, flags)
            }
        }

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoardDetailData> = ContentsCreator()

        private class ContentsCreator : Parcelable.Creator<BoardDetailData> {

            // Each leading readInt consumes a presence flag, and argument order keeps the post's
            // flag read before the reply flag.
            override fun createFromParcel(parcel: Parcel) = BoardDetailData(
                if(parcel.readInt()==0) {
                    null
                } else {
                    BoardContentsData.CREATOR.createFromParcel(parcel)
                },
                if(parcel.readInt()==0) {
                    null
                } else {
                    ArrayList<BoardReplyData>().apply {
                        val count = parcel.readInt()
                        for(a in 0 until count) {
                            this.add(BoardReplyData.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )

            override fun newArray(size: Int): Array<BoardDetailData?> {
                return arrayOfNulls(size)
            }

        }
    }
}
