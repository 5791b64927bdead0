/*
 * Holds day and point figures, the caller's own my_day and my_point, an active flag and a message,
 * and writes them to a Parcel in a fixed order that BoardPrivatePrepareCreator reads back.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BoardPrivatePrepare(
    var day: Long = 0,
    var point: Long = 0,
    var my_day: Long = 0,
    var my_point: Long = 0,
    var active: Boolean = false,
    var msg: String = ""
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(day)
        out.writeLong(point)
        out.writeLong(my_day)
        out.writeLong(my_point)
        // The flag goes out as an Int, 1 for true and 0 for false.
        out.writeInt(if (active) 1 else 0)
        out.writeString(msg)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BoardPrivatePrepare> = BoardPrivatePrepareCreator()
    }
}
