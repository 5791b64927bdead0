/*
 * Holds a single non-null _id and makes it Parcelable by writing it as one string.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ResponseObjectId(
    var _id: String
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this._id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ResponseObjectId> = ResponseObjectIdCreator()

        private class ResponseObjectIdCreator : Parcelable.Creator<ResponseObjectId>{

            override fun createFromParcel(source: Parcel): ResponseObjectId {
                // _id is non-null, so a null string read from the Parcel throws at !! instead of
                // building the object.
                return ResponseObjectId(source.readString()!!)
            }

            override fun newArray(size: Int): Array<ResponseObjectId?> {
                return arrayOfNulls(size)
            }
        }
    }
}
