/*
 * Bundles a user, four lists of artist entries, one single artist and a date string into a
 * Parcelable. writeToParcel and createFromParcel must stay in lockstep. The user comes first, then
 * each list as a count followed by that many artist records, then the single artist and the date.
 * Nested objects go out through their own writeToParcel and come back through their CREATOR, so
 * the parcel layouts of UserData and UserArtistData become part of this one.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class UserProfileData(
    var user: UserData,
    var clap_artist: List<UserArtistData>,
    var vote_artist: List<UserArtistData>,
    var clap_artist_m: List<UserArtistData>,
    var vote_artist_m: List<UserArtistData>,
    var artist: UserArtistData,
    var adate: String
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<UserProfileData> {
        override fun createFromParcel(parcel: Parcel): UserProfileData {
            // The user is read straight from the stream with no count or marker before it, just as
            // writeToParcel writes it first.
            val data = UserData.CREATOR.createFromParcel(parcel)
            val clap_artist = mutableListOf<UserArtistData>()
            // Each list starts with its size. For example, a count of 2 makes this loop consume
            // exactly two artist records before the next count is read.
            val clap_length = parcel.readInt()
            for (i in 0 until clap_length) {
                clap_artist.add(UserArtistData.CREATOR.createFromParcel(parcel))
            }
            val vote_artist = mutableListOf<UserArtistData>()
            val vote_length = parcel.readInt()
            for (i in 0 until vote_length) {
                vote_artist.add(UserArtistData.CREATOR.createFromParcel(parcel))
            }
            val clap_artist_m = mutableListOf<UserArtistData>()
            val clap_m_length = parcel.readInt()
            for (i in 0 until clap_m_length) {
                clap_artist_m.add(UserArtistData.CREATOR.createFromParcel(parcel))
            }
            val vote_artist_m = mutableListOf<UserArtistData>()
            val vote_m_length = parcel.readInt()
            for (i in 0 until vote_m_length) {
                vote_artist_m.add(UserArtistData.CREATOR.createFromParcel(parcel))
            }
            // The single artist follows all four lists, matching the write order.
            val artist = UserArtistData.CREATOR.createFromParcel(parcel)
            val adate = parcel.readString()!!
            return UserProfileData(
                data,
                clap_artist,
                vote_artist,
                clap_artist_m,
                vote_artist_m,
                artist,
                adate
            )
        }

        override fun newArray(size: Int): Array<UserProfileData?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        user.writeToParcel(out, flags)
        // Writing the size before the elements is what tells createFromParcel how many records
        // belong to this list. An empty list writes only 0 and no records.
        out.writeInt(clap_artist.size)
        for (artist in clap_artist) {
            artist.writeToParcel(out, flags)
        }
        out.writeInt(vote_artist.size)
        for (artist in vote_artist) {
            artist.writeToParcel(out, flags)
        }
        out.writeInt(clap_artist_m.size)
        for (artist in clap_artist_m) {
            artist.writeToParcel(out, flags)
        }
        out.writeInt(vote_artist_m.size)
        for (artist in vote_artist_m) {
            artist.writeToParcel(out, flags)
        }
        // This artist is the property, not a loop variable, because each loop's variable is scoped
        // to its own loop body.
        artist.writeToParcel(out, flags)
        out.writeString(adate)
    }
}
