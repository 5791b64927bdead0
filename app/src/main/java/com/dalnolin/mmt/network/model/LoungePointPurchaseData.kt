/*
 * Carries a lounge purchase response made of optional banner, trade and product lists plus three
 * long balances, and makes it Parcelable by hand. Each list is written as an int flag (0 for null,
 * 1 for present), then its size, then every item via that item's own writeToParcel. The three
 * longs come after all three lists. CREATOR reads the fields back in exactly that sequence, so the
 * two sides must change together.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class LoungePointPurchaseData(
    var banner: List<BannerData>?,
    var trade: List<ItemTradeData>?,
    var product: List<ItemProductData>?,
    var point1: Long,
    var point2: Long,
    var cash: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoungePointPurchaseData> = object : Parcelable.Creator<LoungePointPurchaseData> {
            override fun createFromParcel(parcel: Parcel): LoungePointPurchaseData {
                val data0 = LoungePointPurchaseData(
                    banner = if (parcel.readInt() == 0) null else List(parcel.readInt()) { BannerData.CREATOR.createFromParcel(parcel) },
                    trade = if (parcel.readInt() == 0) null else List(parcel.readInt()) { ItemTradeData.CREATOR.createFromParcel(parcel) },
                    product = if (parcel.readInt() == 0) null else List(parcel.readInt()) { ItemProductData.CREATOR.createFromParcel(parcel) },
                    point1 = parcel.readLong(),
                    point2 = parcel.readLong(),
                    cash = parcel.readLong()
                )
                return data0
            }

            override fun newArray(size: Int): Array<LoungePointPurchaseData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns 0 to declare that the flattened form holds no special objects such as file
     * descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        banner?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(out, flags)
            }
        } ?: run {
            out.writeInt(0)
        }
        trade?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(out, flags)
            }
        } ?: run {
            out.writeInt(0)
        }
        product?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(out, flags)
            }
        } ?: run {
            out.writeInt(0)
        }

        // These longs are written unconditionally after the list blocks, matching the last three
        // reads in createFromParcel.
        out.writeLong(point1)
        out.writeLong(point2)
        out.writeLong(cash)
    }
}
