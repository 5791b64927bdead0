/*
 * Bundles an artist board's sections (banner, free, play and ainfo lists, a cheer section and a bp
 * object) with month, ap and limit so the board can pass through Android Parcels. writeToParcel
 * writes a 0 or 1 flag before each nullable field. A list then gets its size and each element, and
 * a single object gets just its own record. The three plain fields come last. The private creator
 * reads the same sequence back, so both methods must keep one field order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ArtistBoardData(

        var banner: List<BannerData>?,
        var free: List<BoardContentsData>?,
        var cheer: ClapCheerSectionData?,
        var play: List<BoardContentsData>?,
        var ainfo: List<BoardContentsData>?,
        var bp: BoardPrivatePrepare?,
        var month: Int,
        var ap: Boolean = false,
        var limit: Int = 10

): Parcelable {

    private class ArtistBoardDataCreator: Parcelable.Creator<ArtistBoardData> {
        override fun createFromParcel(parcel: Parcel): ArtistBoardData {
            return ArtistBoardData(

                    if (parcel.readInt() == 0) null else {
                        // The size follows a flag of 1 and sets how many element records are read
                        // next. BannerData.CREATOR rebuilds each one, consuming exactly what that
                        // element's writeToParcel wrote.
                        val len = parcel.readInt()
                        ArrayList<BannerData>(len).apply {
                            for (i in 0 until len) {
                                this.add(BannerData.CREATOR.createFromParcel(parcel))
                            }
                        }

                    },

                    if (parcel.readInt() == 0) null else {
                        val len = parcel.readInt()
                        ArrayList<BoardContentsData>(len).apply {
                            for (i in 0 until len) {
                                this.add(BoardContentsData.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },

                    if (parcel.readInt() == 0) null else {
                        // A single nested object has no size prefix, only the flag, so its record
                        // is read right after the flag.
                        ClapCheerSectionData.CREATOR.createFromParcel(parcel)
                    },

                    if (parcel.readInt() == 0) null else {
                        val len = parcel.readInt()
                        ArrayList<BoardContentsData>(len).apply {
                            for (i in 0 until len) {
                                this.add(BoardContentsData.CREATOR.createFromParcel(parcel))
                            }
                        }

                    },

                    if (parcel.readInt() == 0) null else {
                        val len = parcel.readInt()
                        ArrayList<BoardContentsData>(len).apply {
                            for (i in 0 until len) {
                                this.add(BoardContentsData.CREATOR.createFromParcel(parcel))
                            }
                        }
                    },

                    if (parcel.readInt() == 0) null else {
                        BoardPrivatePrepare.CREATOR.createFromParcel(parcel)
                    },
                    parcel.readInt(),
                    parcel.readInt() != 0,
                    parcel.readInt()

            )
        }

        override fun newArray(size: Int): Array<ArtistBoardData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Any change in field order or flag placement here must be mirrored in createFromParcel. The
     * parcel carries no field names, so a misalignment shifts every later read.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {

        out.let {

            // each nullable field is preceded by a presence flag
            if (banner == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                // Two banners write 1, 2, then two banner records. An empty list writes 1, 0 and
                // no records, and it reads back as an empty list rather than null.
                it.writeInt(banner!!.size)
                banner!!.forEach { item ->
                    item.writeToParcel(it, flags)
                }
            }

            if (free == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                it.writeInt(free!!.size)
                free!!.forEach { item ->
                    item.writeToParcel(it, flags)
                }
            }

            if (cheer == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                cheer!!.writeToParcel(it, flags)
            }

            if (play == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                it.writeInt(play!!.size)
                play!!.forEach { item ->
                    item.writeToParcel(it, flags)
                }
            }

            if (ainfo == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                it.writeInt(ainfo!!.size)
                ainfo!!.forEach { item ->
                    item.writeToParcel(it, flags)
                }
            }

            if (bp == null) {
                it.writeInt(0)
            } else {
                it.writeInt(1)
                bp!!.writeToParcel(it, flags)
            }

            it.writeInt(month)
            // ap goes out as 1 or 0 and limit as its current value. The default of 10 therefore
            // applies only when an instance is built in code, not when one is read back.
            it.writeInt(if (ap) 1 else 0)
            it.writeInt(limit)

        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArtistBoardData> = ArtistBoardDataCreator()
    }
}
