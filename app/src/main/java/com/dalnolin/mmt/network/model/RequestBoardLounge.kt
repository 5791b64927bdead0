/*
 * Parcels the three boolean flags f, i and p, storing each as an int of 1 or 0 and reading them
 * back in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestBoardLounge(
    var f: Boolean = false,
    var i: Boolean = false,
    var p: Boolean = false
) : Parcelable {
    /**
     * Returns 0 because none of the fields is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (f) 1 else 0)
        out.writeInt(if (i) 1 else 0)
        out.writeInt(if (p) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestBoardLounge> = RequestBoardLoungeCreator()
    }

    private class RequestBoardLoungeCreator: Parcelable.Creator<RequestBoardLounge> {
        override fun createFromParcel(parcel: Parcel): RequestBoardLounge {
            // Any nonzero int reads as true. The three reads must follow the write order f, i, p,
            // or the flags get swapped.
            return RequestBoardLounge(
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<RequestBoardLounge?> {
            return arrayOfNulls(size)
        }
    }
}
