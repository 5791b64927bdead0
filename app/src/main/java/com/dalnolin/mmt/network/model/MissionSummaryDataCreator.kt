/*
 * Rebuilds MissionSummaryData by reading fields in the exact order writeToParcel wrote them; one
 * mismatched read shifts every read after it.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class MissionSummaryDataCreator : Parcelable.Creator<MissionSummaryData> {
    override fun createFromParcel(parcel: Parcel): MissionSummaryData {

        return parcel.let {
            val goal = it.readLong()
            val progress = it.readLong()
            // This throws a NullPointerException if dday was written as null.
            val dday = it.readString()!!
            val clear = it.readInt() != 0
            val clear_reward = it.readInt()
            // A 0 flag means the list was null. Otherwise the size is read, and that many
            // MissionData records follow on the same parcel, each of which must read exactly what
            // MissionData.writeToParcel wrote.
            val mission = if(it.readInt() == 0) null else {
                val size = it.readInt()
                ArrayList<MissionData>(size).apply {
                    for(i in 0 until size) {
                        this.add(MissionData.CREATOR.createFromParcel(parcel))
                    }
                }
            }
            val point1 = it.readLong()
            val point2 = it.readLong()

            MissionSummaryData(goal, progress, dday, clear, clear_reward, mission, point1, point2)
        }
    }

    override fun newArray(size: Int): Array<MissionSummaryData?> {
        return arrayOfNulls(size)
    }
}
