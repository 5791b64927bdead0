/*
 * Carries three push flags through a Parcel. Each Boolean is written as the int 1 or 0 and decoded
 * by comparing it against 0, and CREATOR rebuilds the object.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

data class RequestUpdateNotification(
    var push1: Boolean = false,
    var push2: Boolean = false,
    var push3: Boolean = false
) : Parcelable {

    private class RequestUpdateNotificationCreator : Parcelable.Creator<RequestUpdateNotification> {
        override fun createFromParcel(parcel: Parcel): RequestUpdateNotification {
            return with(parcel) {
                // Arguments are positional, so the three reads fill push1, push2 and push3 in
                // write order; any nonzero int reads as true.
                RequestUpdateNotification(
                    readInt() != 0,
                    readInt() != 0,
                    readInt() != 0
                )
            }
        }

        override fun newArray(size: Int): Array<RequestUpdateNotification?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RequestUpdateNotification> = RequestUpdateNotificationCreator()
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        return with(out) {
            writeInt(if(push1) 1 else 0)
            writeInt(if(push2) 1 else 0)
            writeInt(if(push3) 1 else 0)
        }
    }
}
