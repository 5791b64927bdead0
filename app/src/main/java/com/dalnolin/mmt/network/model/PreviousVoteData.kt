/*
 * Packs four string fields into a Parcel and rebuilds them in the same order, so the value can go
 * wherever Android expects a Parcelable.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class PreviousVoteData(var _id: String, var title: String, var name: String, var pic: String) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(_id)
            writeString(title)
            writeString(name)
            writeString(pic)
        }
    }

    companion object CREATOR : Parcelable.Creator<PreviousVoteData> {
        override fun createFromParcel(source: Parcel): PreviousVoteData {
            // Each readString takes the next string that was written, so these arguments must
            // follow the write order: _id, title, name, pic.
            return PreviousVoteData(source.readString(), source.readString(), source.readString(), source.readString())
        }

        override fun newArray(size: Int): Array<PreviousVoteData?> {
            return arrayOfNulls(size)
        }
    }
}
