/*
 * Recreates ObjectIDData from its one parcelled string; reading a null throws because of the !!
 * assertion.
 */
package com.dalnolin.mmt.network.model

import android.os.Parcel
import android.os.Parcelable

class ObjectIDDataCreator : Parcelable.Creator<ObjectIDData>{
    override fun createFromParcel(parcel: Parcel): ObjectIDData
            = ObjectIDData(parcel.readString()!!)

    override fun newArray(size: Int): Array<ObjectIDData?>  = arrayOfNulls(size)
}
