/*
 * Rebuilds NoticePopupData from a Parcel for Android's Parcelable machinery.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class NoticePopupDataCreator : Parcelable.Creator<NoticePopupData>{
    override fun createFromParcel(parcel: Parcel): NoticePopupData {
        // The arguments are evaluated left to right, in the write order seq, _id, pic, wimg, tid,
        // url. The first three strings throw if they were written as null.
        return NoticePopupData(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()
        )
    }

    override fun newArray(size: Int): Array<NoticePopupData?>  = arrayOfNulls(size)
}
