/*
 * Parcels a board action request, made of a reply flag, an optional tid and a board type. The
 * private creator reads the values back in the same fixed order they are written.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import com.dalnolin.mmt._frame._main.board.ArtistBoardType

data class RequestBoardAction(
    var reply: Boolean,
    var tid: String? = null,
    var type: ArtistBoardType
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (reply) 1 else 0)
        out.writeString(tid)
        // The enum is stored by its name, so renaming an ArtistBoardType constant breaks existing
        // parcels; valueOf throws on an unknown name.
        out.writeString(type.name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestBoardAction> = RequestBoardActionCreator()
    }

    private class RequestBoardActionCreator: Parcelable.Creator<RequestBoardAction> {
        override fun createFromParcel(parcel: Parcel): RequestBoardAction {
            return RequestBoardAction(parcel.readInt() != 0, parcel.readString(), ArtistBoardType.valueOf(parcel.readString()!!))
        }

        override fun newArray(size: Int): Array<RequestBoardAction?> {
            return arrayOfNulls(size)
        }

    }
}
