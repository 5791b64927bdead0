/*
 * Carries an app version record (os, version code and name, force and update flags) through
 * Android Parcels. writeToParcel and the private creator must use the same field order, and the
 * two booleans travel as ints.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class AppVersionData(

        var os: String,
        var ver_code: Int,
        var ver_name: String,
        var force: Boolean,
        var update: Boolean

): Parcelable {

    private class AppVersionDataCreator: Parcelable.Creator<AppVersionData> {

        override fun createFromParcel(parcel: Parcel): AppVersionData {

            return AppVersionData(

                    parcel.readString()!!,
                    parcel.readInt() ,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0

            )
        }

        override fun newArray(size: Int): Array<AppVersionData?> {
            return arrayOfNulls(size)
        }



    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.let {

            it.writeString(this.os)
            it.writeInt(this.ver_code)
            it.writeString(this.ver_name)
            // Booleans go out as 1 or 0, and the reader treats any nonzero int as true. So force
            // true with update false writes 1, then 0.
            it.writeInt(if( this.force ) { 1 } else { 0 } )
            it.writeInt(if( this.update ) { 1 } else { 0 } )

        }


    }


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AppVersionData> = AppVersionDataCreator()

    }

}
