/*
 * Makes the optional push flag parcelable, keeping null distinct from false by writing a presence
 * marker before the value.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class SettingsData(
    var push : Boolean?=true
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // 0 marks a null value; 1 is followed by the value itself
        val push = push
        if(push == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if(push) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SettingsData> = object : Parcelable.Creator<SettingsData> {
            override fun createFromParcel(parcel: Parcel): SettingsData {
                return SettingsData(
                    if(parcel?.readInt() == 0) null else (parcel?.readInt() != 0)      //push
                )
            }

            override fun newArray(size: Int): Array<SettingsData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
