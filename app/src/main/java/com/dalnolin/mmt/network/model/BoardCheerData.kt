/*
 * Holds one cheer message with its author, flattened by hand into a Parcel and rebuilt by CREATOR
 * reading the same sequence.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class BoardCheerData (
  var _id:String,
  var msg:String,
  var adate:String,
  var is_my:Boolean,
  var writer: UserData
) : Parcelable {

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(_id)
    out.writeString(msg)
    out.writeString(adate)
    out.writeInt(if (is_my) 1 else 0)
    writer.writeToParcel(out, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<BoardCheerData> {
    override fun createFromParcel(parcel: Parcel): BoardCheerData {
      // Reads by position: three strings, then the is_my Int where nonzero means true, then the
      // nested writer, matching writeToParcel exactly.
      return BoardCheerData(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt() != 0,
        UserData.CREATOR.createFromParcel(parcel))
    }

    override fun newArray(size: Int): Array<BoardCheerData?> {
      return arrayOfNulls(size)
    }
  }
}
