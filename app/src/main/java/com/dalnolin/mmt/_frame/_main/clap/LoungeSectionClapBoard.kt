/*
 * Holds a lounge board's code, name, optional picture and fan count, and writes them to a Parcel
 * in that fixed order, which createFromParcel reads back by position.
 */
package com.dalnolin.mmt._frame._main.clap

import android.os.Parcel
import android.os.Parcelable

data class LoungeSectionClapBoard(
    var code: String,
    var name: String,
    var pic: String? = null,
    var fan: Long = 0
) : Parcelable{
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoungeSectionClapBoard> = LoungeSectionClapBoardCreator()

        class LoungeSectionClapBoardCreator : Parcelable.Creator<LoungeSectionClapBoard> {
            override fun createFromParcel(parcel: Parcel): LoungeSectionClapBoard {
                // Arguments are read in constructor order; code and name must be non-null and fail
                // at the !! otherwise, while pic may be null.
                return LoungeSectionClapBoard(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readLong()
                )
            }
            override fun newArray(size: Int): Array<LoungeSectionClapBoard?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // This order must match the reads in createFromParcel; swapping code and name would
            // silently exchange the two values without any error.
            writeString(this@LoungeSectionClapBoard.code)
            writeString(this@LoungeSectionClapBoard.name)
            writeString(this@LoungeSectionClapBoard.pic)
            writeLong(this@LoungeSectionClapBoard.fan)
        }
    }
}
