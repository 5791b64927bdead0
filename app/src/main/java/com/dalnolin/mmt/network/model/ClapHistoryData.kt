/*
 * Holds one clap history row, with an index, a total, the artist code, name and picture, and a cut
 * value, and writes them to a Parcel in declaration order for ClapHistoryDataCreator to read back.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ClapHistoryData(
    var index: String,
    var total: Long,
    var artist_code: String,        // 아티스트 코드
    var artist_name: String,        // 아티스트 명
    var artist_pic: String,        // 아티스트 이미지
    var cut: Int
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(index)
        out.writeLong(total)
        out.writeString(artist_code)
        out.writeString(artist_name)
        out.writeString(artist_pic)
        // cut is the only Int field, so the reader must use readInt at this position and not
        // readLong.
        out.writeInt(cut)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ClapHistoryData> = ClapHistoryDataCreator()
    }
}
