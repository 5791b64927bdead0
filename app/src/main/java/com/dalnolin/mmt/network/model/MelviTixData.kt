/*
 * Carries a picture, code, name and fan count through an Android Parcel. It also holds rank and
 * isButton as extra state that is not parcelled. writeToParcel writes the four constructor fields
 * in order, and createFromParcel reads them back in the same order.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class MelviTixData(
    var pic: String,
    var code: String,
    var name: String,
    var fan: Long
) : Parcelable {

    /**
     * Because rank and isButton are declared in the body, they are not parcelled and play no part
     * in equals, hashCode or copy; a restored instance starts with rank 0 and isButton false.
     */
    var rank = 0
    var isButton = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pic)
        dest.writeString(code)
        dest.writeString(name)
        dest.writeLong(fan)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MelviTixData> = MelviTixDataCreator()

        private class MelviTixDataCreator : Parcelable.Creator<MelviTixData> {
            override fun newArray(size: Int): Array<MelviTixData?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): MelviTixData {
                // The !! throws on read if pic, code or name was written as null.
                return MelviTixData(
                    pic = source.readString()!!,
                    code = source.readString()!!,
                    name = source.readString()!!,
                    fan = source.readLong()
                )
            }
        }
    }
}
