/*
 * Wraps a list of ClapRankData with three extra values and makes the set Parcelable, storing the
 * list as a count followed by each entry's own record and then the three trailing values.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ClapRankRootData(
    var data: List<ClapRankData>,
    var nt: Int,
    var cut: Int,
    var dday: String
) : Parcelable {

    companion object {
        private class ClapRankRootDataCreator : Parcelable.Creator<ClapRankRootData> {
            override fun createFromParcel(parcel: Parcel): ClapRankRootData {
                // For a list of two this reads 2, then two entry records, then nt, cut and dday;
                // rebuilt entries keep only their five parcelled values, so their cut, month, rank
                // and end are defaults.
                val size = parcel.readInt()
                val data = ArrayList<ClapRankData>(size)
                for (i in 0 until size) {
                    data.add(ClapRankData.CREATOR.createFromParcel(parcel))
                }
                val nt = parcel.readInt()
                val cut = parcel.readInt()
                val dday = parcel.readString()!!

                return ClapRankRootData(data, nt, cut, dday)
            }

            override fun newArray(size: Int): Array<ClapRankRootData?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ClapRankRootData> = ClapRankRootDataCreator()

    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(data.size)
        for (it in data) {
            it.writeToParcel(out, flags)
        }
        out.writeInt(nt)
        out.writeInt(cut)
        out.writeString(dday)
    }
}
