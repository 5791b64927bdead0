/*
 * Writes a sequence number and a long value to a Parcel as two longs, with seq first.
 * createFromParcel reads them back in that order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class DataLongValue(var seq: Long, var value: Long) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeLong(seq)
            writeLong(value)
        }
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object :  Parcelable.Creator<DataLongValue> {
            override fun createFromParcel(parcel: Parcel): DataLongValue {

                // seq has to be read first because it was written first.
                return DataLongValue(
                    seq = parcel.readLong(),
                    value = parcel.readLong()
                )

            }

            override fun newArray(size: Int): Array<DataLongValue?> = arrayOfNulls(size)
        }
    }
}
