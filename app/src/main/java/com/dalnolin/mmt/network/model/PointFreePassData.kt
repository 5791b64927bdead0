/*
 * Holds free-pass fields and writes price, range, remain and active to a Parcel in that order, for
 * PointFreePassDataCreator to read back.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class PointFreePassData(
        var price: Int,
        var range: Int,
        var remain: String? = null,
        var active: Boolean) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeInt(price)
            writeInt(range)
            writeString(remain)
            // active is written as an int, 1 or 0, because the creator reads an int.
            writeInt(if(active) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PointFreePassData> = PointFreePassDataCreator()
    }
}
