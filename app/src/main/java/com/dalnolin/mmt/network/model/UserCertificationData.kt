/*
 * Combines a date string with two groups of counts and parcels them as one flat record.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class UserCertificationData(var date : String//인증 날짜(오늘일, 월초, 어제 8시전)
                                 ,var clap : UserCertificationItemData
                                 ,var vote : UserCertificationItemData
) : Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(date)
        // The nested items are written inline through their own writeToParcel, which adds no type
        // information, so clap's three longs are followed directly by vote's three.
        clap.writeToParcel(out,flags)
        vote.writeToParcel(out,flags)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserCertificationData> = object : Parcelable.Creator<UserCertificationData> {
            override fun createFromParcel(parcel: Parcel): UserCertificationData {
                // Reads in write order: first the date, then six longs, with the item CREATOR
                // taking the first three for clap and the next three for vote.
                return UserCertificationData(
                    parcel.readString()!!
                    ,UserCertificationItemData.CREATOR.createFromParcel(parcel)!!
                    ,UserCertificationItemData.CREATOR.createFromParcel(parcel)!!
                )
            }

            override fun newArray(size: Int): Array<UserCertificationData?> {
                return arrayOfNulls(size)
            }

        }
    }
}
