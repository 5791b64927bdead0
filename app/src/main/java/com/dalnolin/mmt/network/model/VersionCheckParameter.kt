/*
 * Carries a version code, a version name and a store value as a Parcelable. Every field has a
 * default, so an instance built with no arguments can be sent as-is.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class VersionCheckParameter(
    var ver_code: Int = 101,
    var ver_name : String = "1.08.05",
    var store : Int = 0
): Parcelable {

    companion object CREATOR : Parcelable.Creator<VersionCheckParameter> {
        /**
         * Reads in the same int, string, int order that writeToParcel uses. A null ver_name in the
         * stream would throw here.
         */
        override fun createFromParcel(parcel: Parcel): VersionCheckParameter {
            return VersionCheckParameter(
                parcel.readInt(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<VersionCheckParameter?> {
            return arrayOfNulls(size)
        }
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(ver_code)
        out.writeString(ver_name)
        out.writeInt(store)
    }
}
