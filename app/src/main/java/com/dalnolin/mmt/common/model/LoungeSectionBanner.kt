/*
 * Carries an optional list of banners through a Parcel. writeToParcel writes a null flag, a count
 * and each banner, and CREATOR.createFromParcel reads the same fields in the same order to rebuild
 * the list as an ArrayList, so both sides must change together.
 */
package com.dalnolin.mmt.common.model

import android.os.Parcel
import android.os.Parcelable
import com.dalnolin.mmt.network.model.BannerData

data class LoungeSectionBanner(
    var banner: List<BannerData>?
) : Parcelable {

    /**
     * Layout: 0 for a null list, else 1, the count, then each item. For two banners: 1, 2, banner,
     * banner. createFromParcel must read in this order.
     */
    override fun writeToParcel(out: Parcel, flags: Int) { with (out) {
        if(banner == null) writeInt(0)
        else {
            writeInt(1)
            writeInt((this@LoungeSectionBanner.banner)?.size ?: 0)
            this@LoungeSectionBanner.banner?.forEach {
                it.writeToParcel(this, flags)
            }
        }

    } }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LoungeSectionBanner> {
        override fun createFromParcel(parcel: Parcel): LoungeSectionBanner {
            return LoungeSectionBanner(
                banner = if (parcel.readInt() == 0) null else ArrayList<BannerData>().apply {
                    // A count of 0 gives an empty, non-null list, so null and empty stay distinct.
                    val size = parcel.readInt()
                    for (i in 0 until size) {
                        // Relies on BannerData.CREATOR reading exactly what
                        // BannerData.writeToParcel wrote, or later banners are misread.
                        add(BannerData.CREATOR.createFromParcel(parcel))
                    }
                }
            )
        }

        override fun newArray(size: Int): Array<LoungeSectionBanner?> {
            return arrayOfNulls(size)
        }
    }
}
