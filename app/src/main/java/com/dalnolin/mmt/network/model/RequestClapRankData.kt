/*
 * Describes a clap ranking request and carries it through a Parcel, with writes and reads walking
 * the seven fields in one shared order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import app.constants.AppConstants

data class RequestClapRankData(var type: Int = 0, var type_user: Int = 0, var code: String = "", var update: Boolean = false, var skip: Int = 0, var limit: Int = AppConstants.SIZE_LARGE_LIST_LIMIT, var index: String = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(type)
        parcel.writeInt(type_user)
        parcel.writeString(code)
        // update goes as an Int, 1 for true; reading maps any nonzero value back to true.
        parcel.writeInt(if (update) 1 else 0)
        parcel.writeInt(skip)
        parcel.writeInt(limit)
        parcel.writeString(index)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RequestClapRankData> {
        override fun createFromParcel(parcel: Parcel): RequestClapRankData {
            // code and index are non-null Strings, so readString() is forced with !!; a parcel
            // holding null at either position throws NullPointerException here.
            return RequestClapRankData(
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<RequestClapRankData?> {
            return arrayOfNulls(size)
        }
    }
}
