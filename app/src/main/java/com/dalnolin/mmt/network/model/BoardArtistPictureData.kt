/*
 * Holds one artist-picture board post and its author as a nested UserData. Everything is flattened
 * by hand into one Parcel and read back by CREATOR in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BoardArtistPictureData (
  var _id:String,
  var title:String,
  var like:Long,
  var reply:Long,
  var adate:String,
  var is_my:Boolean,
  var is_like:Boolean,
  var writer:UserData
) : Parcelable {

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(_id)
    out.writeString(title)
    out.writeLong(like)
    out.writeLong(reply)
    out.writeString(adate)
    // Booleans travel as Int 1 or 0, and the reader treats any nonzero value as true.
    out.writeInt(if (is_my) 1 else 0)
    out.writeInt(if (is_like) 1 else 0)
    // The author is written inline and read back by UserData.CREATOR from the same position, so it
    // stays last in both methods.
    writer.writeToParcel(out, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<BoardArtistPictureData> {
    override fun createFromParcel(parcel: Parcel): BoardArtistPictureData {
      return BoardArtistPictureData(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        UserData.CREATOR.createFromParcel(parcel))
    }

    override fun newArray(size: Int): Array<BoardArtistPictureData?> {
      return arrayOfNulls(size)
    }
  }
}
