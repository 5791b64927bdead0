/*
 * Wraps an _id and a title as a Parcelable. Both strings are written in order and read back in the
 * same order through CREATOR.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestWriteArtistPicture(
    var _id: String? = null,
    var title: String? = null
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        // _id must be written before title because createFromParcel reads the first string as _id.
        // Null values pass through as null.
        out.writeString(this._id)
        out.writeString(this.title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestWriteArtistPicture> = RequestWriteArtistPictureCreator()

        private class RequestWriteArtistPictureCreator : Parcelable.Creator<RequestWriteArtistPicture> {
            override fun createFromParcel(source: Parcel): RequestWriteArtistPicture {
                return RequestWriteArtistPicture(
                    source.readString(),
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<RequestWriteArtistPicture?> {
                return arrayOfNulls(size)
            }
        }
    }
}
