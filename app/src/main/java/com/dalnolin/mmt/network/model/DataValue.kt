/*
 * Holds an id, a long value and a flag, and copies them into and out of an Android Parcel.
 * writeToParcel and DataValueCreator must use the same field order: string, long, then int.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class DataValue(var _id: String,
                     var value: Long,
                     var flag: Boolean) : Parcelable {
  override fun describeContents(): Int { return 0 }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(_id)
    out.writeLong(value)
    // The flag is stored as 1 or 0, and createFromParcel reads any nonzero int back as true.
    out.writeInt(if (flag) 1 else 0)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<DataValue> = DataValueCreator()
  }
  private class DataValueCreator : Parcelable.Creator<DataValue> {
    override fun createFromParcel(parcel: Parcel): DataValue {
      return DataValue(parcel.readString()!!, parcel.readLong(), (parcel.readInt() != 0))
    }

    override fun newArray(size: Int): Array<DataValue?> {
      return arrayOfNulls(size)
    }
  }
}
