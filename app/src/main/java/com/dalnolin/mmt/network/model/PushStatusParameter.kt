/*
 * Wraps a single boolean push setting so it can be written to a Parcel and restored from it.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class PushStatusParameter(var push: Boolean) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The flag is stored as an int, 1 for true and 0 for false, and it reads back as true for
        // any nonzero value.
        dest.writeInt(if (push) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<PushStatusParameter> {
        override fun createFromParcel(source: Parcel): PushStatusParameter {
            return PushStatusParameter(source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<PushStatusParameter?> {
            return arrayOfNulls(size)
        }
    }
}
