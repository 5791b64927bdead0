/*
 * Holds three counts, today, monthly and total, and parcels them as three consecutive longs.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class UserCertificationItemData(var today: Long
                                     , var monthly: Long
                                     , var total: Long
): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Written with no marker, so this object takes exactly three longs, which lets
     * UserCertificationData place two of them back to back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(today)
        out.writeLong(monthly)
        out.writeLong(total)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserCertificationItemData> = object : Parcelable.Creator<UserCertificationItemData> {
            override fun createFromParcel(parcel: Parcel): UserCertificationItemData {
                // Reads the longs in write order; swapping two reads would silently exchange the
                // values instead of failing.
                return UserCertificationItemData(
                    parcel?.readLong()!! //today
                    ,parcel?.readLong()!! //monthly
                    ,parcel?.readLong()!! //total
                )
            }

            override fun newArray(size: Int): Array<UserCertificationItemData?> {
                return arrayOfNulls(size)
            }

        }
    }
}
