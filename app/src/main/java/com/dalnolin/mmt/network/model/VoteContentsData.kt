/*
 * Holds a name, picture, code, total and the optional field b. It parcels them in a fixed order
 * that createFromParcel reads back the same way.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class VoteContentsData(
    var name: String,
    var pic: String,
    var code : String,
    var total : Long,
    var b : String?
) : Parcelable {

    companion object CREATOR : Parcelable.Creator<VoteContentsData> {
        override fun createFromParcel(parcel: Parcel): VoteContentsData {
            // name, pic and code are read with !!, so only b may come back null. Changing the
            // write order below without matching it here would shift every field.
            return VoteContentsData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<VoteContentsData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
        out.writeString(pic)
        out.writeString(code)
        out.writeLong(total)
        // b is written last and may be null, which writeString records so readString can return
        // null.
        out.writeString(b)
    }
}
