/*
 * Carries an account email and optional atype through Android Parcels, written and read in one
 * order: the email, a presence flag, then atype only when the flag is 1.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class AccountData(

        var email: String,
        var atype: Int? = null

): Parcelable {


    private class AccountDataCreator: Parcelable.Creator<AccountData> {

        override fun createFromParcel(parcel: Parcel): AccountData {

            return AccountData(
                    parcel.readString()!!,
                    // a leading 0 marks a null atype
                    if ( parcel.readInt() == 0 ) null else { parcel.readInt() }
            )

        }
        override fun newArray(size: Int): Array<AccountData?> {
            return arrayOfNulls(size)
        }

    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {

        out.let {

            out.writeString(this.email)
            it.writeInt(if (atype == null) {
                0
            } else {
                // This runs while the outer writeInt argument is evaluated, so the 1 flag is
                // written before atype (atype 5 gives 1, 5). A null atype writes only 0.
                out.writeInt(1)
                this.atype!!
            })

        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AccountData> = AccountDataCreator()
    }
}
