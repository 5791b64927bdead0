/*
 * Parcels a report that has a required int type and three optional fields, and it marks whether
 * the nullable Long is present.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ReportData(var type: Int, var tid: String? = null, var seq: Long? = null, var msg: String? = null) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(type)
        dest.writeString(tid)

        // writeLong cannot hold null, so a 0 or 1 marker goes before seq; the reader checks the
        // marker and reads the long only when it is nonzero, which keeps msg aligned.
        if (seq == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeLong(seq!!)
        }

        dest.writeString(msg)
    }

    companion object CREATOR : Parcelable.Creator<ReportData> {
        override fun createFromParcel(source: Parcel): ReportData {
            return ReportData(source.readInt(), source.readString(), if (source.readInt() == 0) null else source.readLong(), source.readString())
        }

        override fun newArray(size: Int): Array<ReportData?> {
            return arrayOfNulls(size)
        }
    }
}
