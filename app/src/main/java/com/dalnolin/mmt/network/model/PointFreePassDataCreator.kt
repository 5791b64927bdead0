/*
 * Recreates PointFreePassData by reading two ints, a nullable string and an int, in write order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class PointFreePassDataCreator : Parcelable.Creator<PointFreePassData>{
    override fun createFromParcel(parcel: Parcel): PointFreePassData {
        // remain stays nullable, so it needs no assertion, and any nonzero last int becomes active
        // = true.
        return PointFreePassData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                if(parcel.readInt() != 0) true else false)
    }

    override fun newArray(size: Int): Array<PointFreePassData?>
            = arrayOfNulls(size)
}
