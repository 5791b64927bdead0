/*
 * Wraps a single event count, defaulting to 0, and flattens it to one int in a Parcel that
 * EventDataCreator reads back.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class EventData(var ev_count: Int = 0) : Parcelable {
  override fun describeContents(): Int { return 0 }

  override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
    writeInt(ev_count)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<EventData> = EventDataCreator()
  }
  private class EventDataCreator : Parcelable.Creator<EventData> {
    override fun createFromParcel(parcel: Parcel): EventData {
      return EventData(parcel.readInt())
    }

    override fun newArray(size: Int): Array<EventData?> {
      return arrayOfNulls(size)
    }
  }
}
