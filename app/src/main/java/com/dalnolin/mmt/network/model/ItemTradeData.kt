/*
 * Pairs a type code with a ratio and sends both as two ints through a Parcel, read back in the
 * same order by ItemTradeDataCreator.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ItemTradeData(var type: Int,
                         var ratio: Int) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeInt(type)
    out.writeInt(ratio)
  }
  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ItemTradeData> = ItemTradeDataCreator()
  }

  private class ItemTradeDataCreator : Parcelable.Creator<ItemTradeData> {
    override fun createFromParcel(parcel: Parcel): ItemTradeData {
      return ItemTradeData(parcel.readInt(), parcel.readInt())
    }

    /**
     * Parcel uses this to allocate typed arrays; every slot starts as null.
     */
    override fun newArray(size: Int): Array<ItemTradeData?> {
      return arrayOfNulls(size)
    }
  }
}
