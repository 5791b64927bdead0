/*
 * Carries a type code and a point amount through a Parcel as an Int followed by a Long, read back
 * in that same order by CREATOR.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestTradePoint(
    var type: Int,
    var point: Long = 0
) : Parcelable {

    private class RequestTradePointCreator : Parcelable.Creator<RequestTradePoint> {
        override fun createFromParcel(parcel: Parcel): RequestTradePoint {
            return with(parcel) {
                RequestTradePoint(
                    type = readInt(),
                    point = readLong()
                )
            }
        }

        override fun newArray(size: Int): Array<RequestTradePoint?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestTradePoint> = RequestTradePointCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        return with(out) {
            writeInt(type)
            writeLong(point)
        }
    }
}
