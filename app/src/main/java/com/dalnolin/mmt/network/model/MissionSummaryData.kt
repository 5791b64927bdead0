/*
 * Carries a mission summary and writes it to a Parcel in a fixed field order that
 * MissionSummaryDataCreator reads back, so both sides must change together.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class MissionSummaryData(
        var goal: Long,         // 완료할 미션
        var progress: Long,     // 진행한 미션수
        var dday: String,       // 창의 기간
        var clear: Boolean,     // 미션 진행 클리어 여부
        var clear_reward: Int,  // 완료하면 받게되는 리워드 소장석 수
        var mission: List<MissionData>? = null,    // 미션 목록
        var point1: Long,       // 리워드 P1
        var point2: Long)       // 리워드 P2
    : Parcelable {

    /**
     * This is not a constructor property and is not written to the parcel, so equals ignores it
     * and an unparceled copy starts as false.
     */
    var all_clear: Boolean = false

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeLong(goal)
            writeLong(progress)
            writeString(dday)
            writeInt(if (clear) 1 else 0)
            writeInt(clear_reward)

            // A null list writes only 0. A list writes 1, then its size, then each item, so an
            // empty list comes back as empty rather than null.
            if(mission == null)
                writeInt(0)
            else {
                writeInt(1)
                writeInt(mission!!.size)
                mission!!.forEach {
                    it.writeToParcel(out, flags)
                }
            }

            writeLong(point1)
            writeLong(point2)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MissionSummaryData> = MissionSummaryDataCreator()
    }
}
