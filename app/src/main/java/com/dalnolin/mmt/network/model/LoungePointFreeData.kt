/*
 * Carries a lounge response made of an optional pass, optional banner and prepared-item lists, and
 * three long balances, and flattens it into an Android Parcel and rebuilds it. The write side and
 * the read side must handle fields in the same order: each nullable field first gets an int flag,
 * 0 for null and 1 for present, and each list then gets its size. The three longs follow last. If
 * one side changes without the other, every later read lands on the wrong bytes.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class LoungePointFreeData(
    var pass: PointFreePassData?,
    var banner: List<BannerData>?,
    var data: List<PointFreePrepare>?,
    var point1: Long,
    var point2: Long,
    var cash: Long
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoungePointFreeData> = object : Parcelable.Creator<LoungePointFreeData> {
            override fun createFromParcel(parcel: Parcel): LoungePointFreeData {
                // Kotlin evaluates named arguments in the order they are written, so this order is
                // the read order: pass, banner, data, point1, point2, cash.
                val data0 = LoungePointFreeData(
                    pass = if (parcel.readInt() == 0) null else PointFreePassData.CREATOR.createFromParcel(parcel),
                    banner = if (parcel.readInt() == 0) null else List(parcel.readInt()) { BannerData.CREATOR.createFromParcel(parcel) },
                    data = if (parcel.readInt() == 0) null else List(parcel.readInt()) { PointFreePrepare.CREATOR.createFromParcel(parcel) },
                    point1 = parcel.readLong(),
                    point2 = parcel.readLong(),
                    cash = parcel.readLong()
                )
                return data0
            }

            override fun newArray(size: Int): Array<LoungePointFreeData?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        pass?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: run {
            out.writeInt(0)
        }
        banner?.let {
            out.writeInt(1)
            // An empty list is written as flag 1 and size 0, so it comes back as an empty list,
            // not null.
            out.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(out, flags)
            }
        } ?: run {
            out.writeInt(0)
        }
        data?.let {
            out.writeInt(1)
            out.writeInt(it.size)
            for (item in it) {
                item.writeToParcel(out, flags)
            }
        } ?: run {
            out.writeInt(0)
        }
        out.writeLong(point1)
        out.writeLong(point2)
        out.writeLong(cash)
    }
}
