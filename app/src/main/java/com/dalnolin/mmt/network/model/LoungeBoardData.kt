/*
 * Holds a lounge page made of one banner list and four post lists, plus several flags and a
 * number, and makes it Parcelable. writeToParcel writes each list as a presence flag, its size and
 * then each item through the item's own writeToParcel, followed by the scalar fields.
 * createFromParcel reads the same sequence back in constructor-argument order. Because items are
 * written inline, the BannerData and BoardContentsData creators must consume exactly what their
 * writeToParcel produced, or every later field is read from the wrong position.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 라운지 게시글 리스트 정보
 */
data class LoungeBoardData(
    var banner: List<BannerData>?, // 배너
    var notice: List<BoardContentsData>?, // 공지사항
    var free: List<BoardContentsData>?, // 자유
    var info: List<BoardContentsData>?, // 정보
    var play: List<BoardContentsData>?, // 플레이
    var f: Boolean = false,
    var i: Boolean = false,
    var p: Boolean = false,
    var ev: Int = 0,
    var poff: Boolean = false,
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null list writes only 0, while an empty list writes 1 then 0 and so comes back as an
        // empty list rather than null. For example, notice with two posts writes 1, 2, post, post.
        banner.let { banner ->
            if (banner == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(banner.size)
                for (data in banner) {
                    data.writeToParcel(parcel, flags)
                }
            }
        }
        notice.let { notice ->
            if (notice == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(notice.size)
                for (data in notice) {
                    data.writeToParcel(parcel, flags)
                }
            }
        }
        free.let { free ->
            if (free == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(free.size)
                for (data in free) {
                    data.writeToParcel(parcel, flags)
                }
            }
        }
        info.let { info ->
            if (info == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(info.size)
                for (data in info) {
                    data.writeToParcel(parcel, flags)
                }
            }
        }
        play.let { play ->
            if (play == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(play.size)
                for (data in play) {
                    data.writeToParcel(parcel, flags)
                }
            }
        }
        // Booleans are written as 1 or 0, and ev is written as its raw value between p and poff.
        parcel.writeInt(if (f) 1 else 0)
        parcel.writeInt(if (i) 1 else 0)
        parcel.writeInt(if (p) 1 else 0)
        parcel.writeInt(ev)
        parcel.writeInt(if (poff) 1 else 0)
    }

    /**
     * Nothing written here holds a file descriptor, so 0 is returned.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoungeBoardData> = object : Parcelable.Creator<LoungeBoardData> {
            // Arguments are evaluated left to right, which keeps the reads in the order
            // writeToParcel wrote them. Any non-zero Int decodes as true for the Boolean fields.
            override fun createFromParcel(parcel: Parcel): LoungeBoardData = LoungeBoardData(
                if (parcel.readInt() == 0) null else ArrayList<BannerData>().apply {
                    // This is the size written after the presence flag; exactly this many
                    // BannerData records follow before the notice flag.
                    val nSize = parcel.readInt()
                    for (i in 0 until nSize) {
                        add(BannerData.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<BoardContentsData>().apply {
                    // The notice, free, info and play lists each use this same block, in that
                    // order, decoding BoardContentsData items.
                    val nSize = parcel.readInt()
                    for (i in 0 until nSize) {
                        add(BoardContentsData.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<BoardContentsData>().apply {
                    val nSize = parcel.readInt()
                    for (i in 0 until nSize) {
                        add(BoardContentsData.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<BoardContentsData>().apply {
                    val nSize = parcel.readInt()
                    for (i in 0 until nSize) {
                        add(BoardContentsData.CREATOR.createFromParcel(parcel))
                    }
                },
                if (parcel.readInt() == 0) null else ArrayList<BoardContentsData>().apply {
                    val nSize = parcel.readInt()
                    for (i in 0 until nSize) {
                        add(BoardContentsData.CREATOR.createFromParcel(parcel))
                    }
                },
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt() != 0,
            )

            override fun newArray(size: Int): Array<LoungeBoardData?> = arrayOfNulls(size)
        }
    }
}
