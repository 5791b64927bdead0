/*
 * Carries a customer's profile, level, balances and optional list of notice popups through an
 * Android Parcel so it can be passed in an Intent or Bundle. A Parcel stores no field names, so
 * writeToParcel and the CREATOR's createFromParcel must handle the fields in the same order and
 * with the same types. The nullable notice list is written as a presence flag, then a count, then
 * each element.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class CustomerData (
    var akey: String?,
    var cid: String?,
    var nick: String?,
    var pic: String?,
    var push: Boolean,// parcel use >> 1: true , 0: false
    var exp: Long,
    var next: Long,
    var lv: Int,
    var point1: Long,
    var point2: Long,
    var cash: Long,
    var seq: Long,
    var artist: String = "",
    var code: String = "",
    var artist_pic: String?,
    var notice: ArrayList<NoticePopupData>? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeString(akey)
            writeString(cid)
            writeString(nick)
            writeString(pic)
            // Each Boolean goes out as an int, and createFromParcel treats any nonzero value as
            // true.
            writeInt(if (push) 1 else 0)
            writeLong(exp)
            writeLong(next)
            writeInt(lv)
            writeLong(point1)
            writeLong(point2)
            writeLong(cash)
            writeLong(seq)
            writeString(artist)
            writeString(code)
            writeString(artist_pic)

            // A flag of 0 marks a null list. An empty list writes 1 and then a count of 0, so it
            // reads back as an empty ArrayList rather than null.
            if(notice == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(notice!!.size)
                // Each element writes its fields straight after the count. The reader depends on
                // NoticePopupData.CREATOR reading exactly the data its writeToParcel wrote.
                notice!!.forEach {
                    it.writeToParcel(parcel, flags)
                }

            }
        }

    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object :  Parcelable.Creator<CustomerData> {
            override fun createFromParcel(parcel: Parcel): CustomerData {

                return CustomerData(
                    akey = parcel.readString(),
                    cid = parcel.readString(),
                    nick = parcel.readString(),
                    pic = parcel.readString(),
                    push = parcel.readInt() != 0,
                    exp = parcel.readLong(),
                    next = parcel.readLong(),
                    lv = parcel.readInt(),
                    point1 = parcel.readLong(),
                    point2 = parcel.readLong(),
                    cash = parcel.readLong(),
                    seq = parcel.readLong(),
                    artist = parcel.readString()!!,
                    code = parcel.readString()!!,
                    artist_pic = parcel.readString(),
                    notice = if(parcel.readInt() != 0) {
                        val count = parcel.readInt()
                        val list = arrayListOf<NoticePopupData>()

                        for(index in 0 until count) {
                            list.add(NoticePopupData.CREATOR.createFromParcel(parcel))
                        }
                        list
                    } else {
                        null
                    }
                )

            }

            override fun newArray(size: Int): Array<CustomerData?> = arrayOfNulls(size)
        }
    }
}
