/*
 * Wraps a single _id string and writes it as the only Parcel entry, which ObjectIDDataCreator
 * reads back through CREATOR.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ObjectIDData(
        var _id: String): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(_id)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ObjectIDData> = ObjectIDDataCreator()
    }
}
