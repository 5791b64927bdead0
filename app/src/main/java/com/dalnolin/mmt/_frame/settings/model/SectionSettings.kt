/*
 * Describes one row of a settings list as a Parcelable: optional tag, title, subtitle, nested
 * Parcelable item and switch state, plus a required SectionType. writeToParcel and the CREATOR's
 * createFromParcel must handle the fields in exactly the same order, because a Parcel has no field
 * names. Moving a field on one side alone misaligns every read after it.
 */
package com.dalnolin.mmt._frame.settings.model

import android.os.Parcel
import android.os.Parcelable

data class SectionSettings (
    var tag : String? = null,
    var title: String? = null,
    var sub: String? = null,
    var item: Parcelable? = null,
    var switch : Boolean? = false,
    var type: SectionType
): Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SectionSettings> = SectionSettingsCreator()

        private class SectionSettingsCreator : Parcelable.Creator<SectionSettings> {
            override fun createFromParcel(parcel: Parcel): SectionSettings = SectionSettings(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readParcelable<Parcelable>(SectionSettings::class.java.classLoader),
                if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                SectionType.valueOf(parcel.readString()!!)
            )

            override fun newArray(size: Int): Array<SectionSettings?> = arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(tag)
        out.writeString(title)
        out.writeString(sub)
        out.writeParcelable(item, flags)
        // presence flag first, then the value itself
        val switch = this.switch
        if (switch == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (switch) 1 else 0)
        }
        out.writeString(type.name)
    }
}
