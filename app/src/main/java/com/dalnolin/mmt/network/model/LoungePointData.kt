/*
 * LoungePointData groups an optional banner list, mission summary, roulette data and ads flag, and
 * parcels them by hand. Each field is written as a 0/1 presence marker followed by its content
 * only when the marker is 1. createFromParcel reads them in the same order, so the reader's marker
 * checks must stay in step with the writer.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class LoungePointData(var banner: List<BannerData>?, var mission: MissionSummaryData?, var roulette:RoulettePrepare?, var ads:Boolean?) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        // A present banner list is written as marker 1, its size, then each BannerData body; two
        // banners give 1, 2 and two bodies. An empty list gives 1, 0 and reads back as empty, not
        // null.
        if (banner == null) {
            parcel.writeInt(0 as Int)
        } else {
            parcel.writeInt(1 as Int)
            parcel.writeInt(banner!!.size)
            for (data in banner!!) {
                data.writeToParcel(parcel, i)
            }
        }
        if (mission == null) {
            parcel.writeInt(0 as Int)
        } else {
            parcel.writeInt(1 as Int)
            mission?.writeToParcel(parcel, i)
        }

        if(roulette == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            roulette!!.writeToParcel(parcel,i)
        }

        // Present ads takes two ints, so null, false and true are written as 0; 1,0; and 1,1.
        if(ads == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (ads == true) 1 else 0)
        }
    }


    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoungePointData> = object : Parcelable.Creator<LoungePointData> {
            override fun createFromParcel(parcel: Parcel): LoungePointData {
                // The list stays null when the marker is 0, which keeps null distinct from an
                // empty list.
                var list: ArrayList<BannerData>? = null
                if (parcel.readInt() != 0) {
                    list = ArrayList()
                    val readInt = parcel.readInt()
                    for (i in 0 until readInt) {
                        list.add(BannerData.CREATOR.createFromParcel(parcel))
                    }
                }
                // Arguments are read left to right as mission, roulette, then ads, matching the
                // write order. The inner readInt for ads runs only when its marker is nonzero.
                return LoungePointData(list, if (parcel.readInt() == 0)  null else MissionSummaryData.CREATOR.createFromParcel(parcel), if(parcel.readInt() == 0)  null else RoulettePrepare.CREATOR.createFromParcel(parcel), if(parcel.readInt() == 0)  null else (parcel.readInt() != 0))
            }

            override fun newArray(size: Int): Array<LoungePointData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
