/*
 * Holds notice popup fields and writes them to a Parcel in declaration order, and
 * NoticePopupDataCreator reads them back in that same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class NoticePopupData (
        var seq: Long,
        var _id: String,
        var pic: String,
        var wimg: String,
        var tid: String? = null,
        var url: String? = null): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeLong(seq)
            writeString(_id)
            writeString(pic)
            writeString(wimg)
            // tid and url may be null, and the creator reads these two back without a null
            // assertion.
            writeString(tid)
            writeString(url)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NoticePopupData> = NoticePopupDataCreator()
    }
}
