/*
 * Parcelable holder for a single Long point, so the parcel format is exactly one long.
 */
package com.dalnolin.mmt.common.model

import android.os.Parcel
import android.os.Parcelable

data class LoungeSectionPoint(
    var point: Long = 0L
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) = with (out) {
        writeLong(point)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the creator by the name CREATOR when unparcelling, so the companion carries
     * that name.
     */
    companion object CREATOR : Parcelable.Creator<LoungeSectionPoint> {
        override fun createFromParcel(parcel: Parcel): LoungeSectionPoint {
            return LoungeSectionPoint(parcel.readLong())
        }

        override fun newArray(size: Int): Array<LoungeSectionPoint?> {
            return arrayOfNulls(size)
        }
    }
}
