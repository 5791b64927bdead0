/*
 * Holds an artist record with fan, clap, vote, donation and point counters plus four lists of
 * UserData, and lets it travel through an Android Parcel. writeToParcel writes the fields in one
 * fixed sequence, and the CREATOR's createFromParcel reads them back in that same sequence. The
 * two methods must change together: adding, removing or reordering a field in only one of them
 * shifts every later read onto the wrong bytes.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class ArtistData(
    var pic: String,
    var code: String,
    var name: String,
    var birth: String,
    var nm: String,
    var wiki: String?,
    var fan: Long,
    var fan_r: Long,
    var cheer: Long,
    var clap_r: Long,
    var clap_t: Long,
    var clap_w: Int,
    var clap_u: MutableList<UserData>,
    var vote_r: Long,
    var vote_t: Long,
    var vote_w: Int,
    var play: Long,
    var vote_u: MutableList<UserData>,
    var clap_m: MutableList<UserData>,
    var vote_m: MutableList<UserData>,
    var point1: Long,
    var point2: Long,
    var dona_t: Long,
    var dona_r: Long,
    var ev_w: Int,
    var dw: Long,
    var dw1: Long,
    var b: String
) : Parcelable {

    /**
     * Returns 0, so no special content flags are reported for this object.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(pic)
        dest.writeString(code)
        dest.writeString(name)
        dest.writeString(birth)
        dest.writeString(nm)
        // wiki is the only nullable string, and the reader takes it without !!, so a null value
        // survives the round trip.
        dest.writeString(wiki)
        dest.writeLong(fan)
        dest.writeLong(fan_r)
        dest.writeLong(cheer)
        dest.writeLong(clap_r)
        dest.writeLong(clap_t)
        dest.writeInt(clap_w)
        // Each list is written as its size and then its elements; for example, a clap_u of 2 users
        // writes the Int 2 followed by two UserData records, and the reader uses that count to
        // know how many to read.
        dest.writeInt(clap_u.size)
        clap_u.forEach { it.writeToParcel(dest, flags) }
        dest.writeLong(vote_r)
        dest.writeLong(vote_t)
        dest.writeInt(vote_w)
        dest.writeLong(play)
        dest.writeInt(vote_u.size)
        vote_u.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(clap_m.size)
        clap_m.forEach { it.writeToParcel(dest, flags) }
        dest.writeInt(vote_m.size)
        vote_m.forEach { it.writeToParcel(dest, flags) }
        dest.writeLong(point1)
        dest.writeLong(point2)
        dest.writeLong(dona_t)
        dest.writeLong(dona_r)
        dest.writeInt(ev_w)
        dest.writeLong(dw)
        dest.writeLong(dw1)
        // b is written last, so it is also the last value createFromParcel reads.
        dest.writeString(b)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArtistData> = ArtistDataCreator()

        private class ArtistDataCreator : Parcelable.Creator<ArtistData> {
            override fun newArray(size: Int): Array<ArtistData?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): ArtistData {
                // The read order must mirror writeToParcel exactly, and the !! on the non-null
                // strings throws NullPointerException if the parcel held a null in that position.
                return ArtistData(
                    pic = source.readString()!!,
                    code = source.readString()!!,
                    name = source.readString()!!,
                    birth = source.readString()!!,
                    nm = source.readString()!!,
                    wiki = source.readString(),
                    fan = source.readLong(),
                    fan_r = source.readLong(),
                    cheer = source.readLong(),
                    clap_r = source.readLong(),
                    clap_t = source.readLong(),
                    clap_w = source.readInt(),
                    clap_u = List(source.readInt()) {
                        // List(n) runs this lambda n times in order, so the UserData records are
                        // consumed one after another; a count of 0 gives an empty list, and
                        // toMutableList matches the property's type.
                        UserData.CREATOR.createFromParcel(source)
                    }.toMutableList(),
                    vote_r = source.readLong(),
                    vote_t = source.readLong(),
                    vote_w = source.readInt(),
                    play = source.readLong(),
                    vote_u = List(source.readInt()) {
                        UserData.CREATOR.createFromParcel(source)
                    }.toMutableList(),
                    clap_m = List(source.readInt()) {
                        UserData.CREATOR.createFromParcel(source)
                    }.toMutableList(),
                    vote_m = List(source.readInt()) {
                        UserData.CREATOR.createFromParcel(source)
                    }.toMutableList(),
                    point1 = source.readLong(),
                    point2 = source.readLong(),
                    dona_t = source.readLong(),
                    dona_r = source.readLong(),
                    ev_w = source.readInt(),
                    dw = source.readLong(),
                    dw1 = source.readLong(),
                    b = source.readString()!!
                )
            }
        }
    }
}
