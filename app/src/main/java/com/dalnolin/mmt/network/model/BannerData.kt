/*
 * Carries one banner entry and makes it Parcelable by hand. writeToParcel writes the six
 * properties in declaration order, and CREATOR rebuilds them in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BannerData(
  var _id:String,
  var pic:String?=null,
  var url:String?=null,
  var vid:String?=null,
  var title:String="",
  var type:Int=0
) : Parcelable {

  /**
   * Field order here is the wire format. createFromParcel reads by position, so any reorder or
   * insertion must be mirrored there.
   */
  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(_id)
    out.writeString(pic)
    out.writeString(url)
    out.writeString(vid)
    out.writeString(title)
    out.writeInt(type)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<BannerData> {
    override fun createFromParcel(parcel: Parcel): BannerData {
      return BannerData(
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readInt())
    }

    override fun newArray(size: Int): Array<BannerData?> {
      return arrayOfNulls(size)
    }
  }
}
