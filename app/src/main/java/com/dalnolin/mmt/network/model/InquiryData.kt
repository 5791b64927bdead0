/*
 * Holds an inquiry's id, message, date and reply flag and serialises them to a Parcel. The creator
 * reads back three strings and an int in the order writeToParcel wrote them.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class InquiryData(var _id: String,
                       var msg: String,
                       var adate: String,
                       var reply: Boolean) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(_id)
    out.writeString(msg)
    out.writeString(adate)
    // reply is stored as 1 or 0, and createFromParcel maps any nonzero int back to true.
    out.writeInt(if (reply) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<InquiryData> = InquiryDataCreator()
  }
  private class InquiryDataCreator : Parcelable.Creator<InquiryData> {
    override fun createFromParcel(parcel: Parcel): InquiryData {
      return InquiryData(
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readInt() != 0)
    }

    override fun newArray(size: Int): Array<InquiryData?> {
      return arrayOfNulls(size)
    }
  }
}
