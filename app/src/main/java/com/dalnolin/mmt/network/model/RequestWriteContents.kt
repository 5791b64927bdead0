/*
 * Bundles the fields for writing board contents, including an ArtistBoardType, into a Parcelable.
 * writeToParcel emits seven values in a fixed order, and the creator reads them back in that
 * order. The enum is written as its name and restored with valueOf.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable
import com.dalnolin.mmt._frame._main.board.ArtistBoardType

data class RequestWriteContents(
    var _id: String? = null,
    var pic: Boolean = false,
    var title: String? = null,
    var contents: String? = null,
    var code: String? = null,
    var vid: String? = null,
    var type: ArtistBoardType
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this._id)
        out.writeInt(if (this.pic) 1 else 0)
        out.writeString(this.title)
        out.writeString(this.contents)
        out.writeString(this.code)
        out.writeString(this.vid)
        // The enum is written as its constant name, so the reader's valueOf must find that exact
        // name or it throws.
        out.writeString(this.type.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<RequestWriteContents> = RequestWriteContentsCreator()

        private class RequestWriteContentsCreator : Parcelable.Creator<RequestWriteContents> {
            override fun createFromParcel(source: Parcel): RequestWriteContents {
                // Reads follow write order. Because type is non-null, a missing name fails at !!
                // rather than producing an object.
                return RequestWriteContents(
                    source.readString(),
                    source.readInt() != 0,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    ArtistBoardType.valueOf(source.readString()!!)
                )
            }

            override fun newArray(size: Int): Array<RequestWriteContents?> {
                return arrayOfNulls(size)
            }
        }
    }
}
