/*
 * Holds an optional title, a SectionType and a tag. It writes them to a Parcel as three strings in
 * the order title, type name, tag. createFromParcel reads them back in that same order, so the two
 * must change together.
 */
package com.dalnolin.mmt._frame.user.model

import android.os.Parcel
import android.os.Parcelable

data class SectionUser(var title: String? = null, var type: SectionType, var tag: String = "") : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SectionUser> {
        override fun createFromParcel(parcel: Parcel): SectionUser {
            // The type is rebuilt from its name, and valueOf throws if the name matches no
            // constant.
            return SectionUser(parcel.readString(), SectionType.valueOf(parcel.readString()!!), parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<SectionUser?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(title)
        dest.writeString(type.name)
        dest.writeString(tag)
    }

}
