/*
 * Carries one history entry: two int codes, a long value and three strings. It round-trips the
 * entry through a Parcel, and HistoryPointDataCreator must read the same types in the same order
 * as writeToParcel: ints, long, then strings.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class HistoryPointData(var action: Int,
                            var reason: Int,
                            var value: Long,
                            var detail: String,
                            var artist: String,
                            var adate: String) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(action)
    out.writeInt(reason)
    out.writeLong(value)
    out.writeString(detail)
    out.writeString(artist)
    out.writeString(adate)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<HistoryPointData> = HistoryPointDataCreator()
  }
  private class HistoryPointDataCreator : Parcelable.Creator<HistoryPointData> {
    override fun createFromParcel(parcel: Parcel): HistoryPointData {
      // Reads detail, artist and adate in write order; the !! throws a NullPointerException if a
      // string slot holds null.
      return HistoryPointData(parcel.readInt(), parcel.readInt(), parcel.readLong(), parcel.readString()!!,
          parcel.readString()!!, parcel.readString()!!)
    }

    override fun newArray(size: Int): Array<HistoryPointData?> {
      return arrayOfNulls(size)
    }
  }
}
