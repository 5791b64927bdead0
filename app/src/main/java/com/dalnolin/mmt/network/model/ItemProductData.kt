/*
 * Describes a product item with an id, a name, four int amounts and a pid, and writes it to a
 * Parcel as string, string, four ints, string. ItemProductDataCreator must read in exactly that
 * sequence. Swapping any two int reads would still compile and run, yet silently mix bonus, value,
 * ev_bonus and price, because all four share one type.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ItemProductData(var _id: String,
                      var name: String,
                      var bonus: Int,
                      var value: Int,
                      var ev_bonus: Int,
                      var price: Int,
                      var pid: String) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(_id)
    out.writeString(name)
    out.writeInt(bonus)
    out.writeInt(value)
    out.writeInt(ev_bonus)
    out.writeInt(price)
    out.writeString(pid)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ItemProductData> = ItemProductDataCreator()
  }
  private class ItemProductDataCreator : Parcelable.Creator<ItemProductData> {
    override fun createFromParcel(parcel: Parcel): ItemProductData {
      // Argument order follows the constructor, which matches the write order field by field.
      return ItemProductData(
          parcel.readString()!!,
          parcel.readString()!!,
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readInt(),
          parcel.readString()!!)
    }

    override fun newArray(size: Int): Array<ItemProductData?> {
      return arrayOfNulls(size)
    }
  }
}
