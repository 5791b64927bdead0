/*
 * Holds ten numeric values and makes them Parcelable so they can be passed through Android
 * Parcels, such as Intent extras or Bundle entries. writeToParcel puts the five Long values and
 * then the five Int values in constructor order, and the private creator reads them back in that
 * same order, so the two lists must be changed together.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ClapPrepareData(
    var pg: Long,
    var clap: Long,
    var point1: Long,
    var point2: Long,
    var goal: Long,
    var bonus: Int,
    var limit1: Int,
    var limit2: Int,
    var limit3: Int,
    var lv: Int
) : Parcelable {
    companion object {
        private class ClapPrepareDataCreator : Parcelable.Creator<ClapPrepareData> {
            override fun createFromParcel(parcel: Parcel): ClapPrepareData {
                // Reads are positional: a value added, removed or reordered here without the same
                // change in writeToParcel shifts every later field.
                return ClapPrepareData(
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<ClapPrepareData?> {
                return arrayOfNulls(size)
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ClapPrepareData> = ClapPrepareDataCreator()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(pg)
        out.writeLong(clap)
        out.writeLong(point1)
        out.writeLong(point2)
        out.writeLong(goal)
        out.writeInt(bonus)
        out.writeInt(limit1)
        out.writeInt(limit2)
        out.writeInt(limit3)
        out.writeInt(lv)
    }
}
