/*
 * Holds one section's title, its SectionType, an optional list of items, a single optional item
 * and an optional ArtistBoardType, and moves them through a Parcel. writeToParcel and
 * createFromParcel must stay in step: title, type name, a list flag followed by a count and the
 * items, the data item, then a board_type flag followed by a name. Both enums travel as constant
 * names and are restored with valueOf, so renaming a constant makes older parcels throw when they
 * are read.
 */
package com.dalnolin.mmt._frame._main.board

import android.os.Parcel
import android.os.Parcelable

data class SectionArtistBoard (
    var title: String,
    var type: SectionType,
    var list: List<Parcelable>? = null,
    var data: Parcelable? = null,
    var board_type: ArtistBoardType? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SectionArtistBoard> = SectionArtistBoardCreator()

        class SectionArtistBoardCreator : Parcelable.Creator<SectionArtistBoard> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel): SectionArtistBoard {
                val title = parcel.readString()
                val type = SectionType.valueOf(parcel.readString()!!)

                val it_count = parcel.readInt()

                // A zero flag means the writer had a null list; any other value means a count and
                // that many items follow, so an empty list comes back empty, not null.
                val list: ArrayList<Parcelable?>? = when (it_count) {
                    0 -> null
                    else -> ArrayList()
                }

                list?.let {
                    val count = parcel.readInt()
                    for (i in 0 until count) {
                        // Each item is decoded with this class's class loader, so every item class
                        // must be visible to that loader.
                        list.add (parcel.readParcelable(SectionArtistBoard::class.java.classLoader))
                    }
                }

                val data = parcel.readParcelable<Parcelable>(SectionArtistBoard::class.java.classLoader)

                val d_count = parcel.readInt()
                // The writer sends either 0 alone or 1 followed by a name; for example,
                // ARTIST_INFO arrives as 1 then "ARTIST_INFO".
                val board_type: ArtistBoardType? = when (d_count) {
                    0 -> null
                    else -> ArtistBoardType.valueOf(parcel.readString()!!)
                }

                // title must not be null here because the constructor parameter is non-nullable,
                // and a null title fails at the !!.
                return SectionArtistBoard(title!!, type, list as List<Parcelable>?, data, board_type)
            }
            override fun newArray(size: Int): Array<SectionArtistBoard?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            writeString(this@SectionArtistBoard.title)
            writeString(this@SectionArtistBoard.type.name)

            // A null list writes only 0; a list of two items writes 1, then 2, then both items,
            // which createFromParcel reads back in the same order.
            this@SectionArtistBoard.list?.let { items ->
                writeInt(1)
                writeInt(items.size)
                items.forEach {
                    writeParcelable(it, flags)
                }
            } ?: kotlin.run {
                writeInt(0)
            }

            writeParcelable(this@SectionArtistBoard.data, flags)

            this@SectionArtistBoard.board_type?.let {
                writeInt(1)
                writeString(it.name)
            } ?: kotlin.run {
                writeInt(0)
            }
        }
    }
}
