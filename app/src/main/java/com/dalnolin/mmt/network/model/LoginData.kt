/*
 * Holds login fields and lets Android pass the object between components as a Parcelable, filling
 * the OS release, device model and ApiClient.API_REVISION in as defaults. writeToParcel flattens
 * the fields in declaration order, and CREATOR.createFromParcel reads them back in that same
 * order. Any added, removed or reordered field must therefore change both sides together.
 */
package com.dalnolin.mmt.network.model

import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import app.api.ApiClient

/**
 * 로그인 정보
 */
data class LoginData(
    var os: String = Build.VERSION.RELEASE, // OS버전
    var device: String = Build.MODEL, // 모델명
    var ver_code: Int = 101, // 앱버전
    var store: Int = 0, // 스토어
    var email: String? = "", // 이메일
    var nick: String? = null, // 닉네임
    var uid: String? = null, // 유저 uid
    var token: String? = null, // 유저 토큰
    var gender: Int? = null, // 유저 성별
    var age: Int? = null, // 유저 나이
    var atype: Int? = null, // 유저 계정형태
    var did: String? = null, // 디바이스 고유값
    var rev: Int = ApiClient.API_REVISION,
) : Parcelable {

    /**
     * Nullable Ints are written with a presence flag first: gender = 2 writes 1 then 2, while a
     * null gender writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(os)
        parcel.writeString(device)
        parcel.writeInt(ver_code)
        parcel.writeInt(store)
        parcel.writeString(email)
        parcel.writeString(nick)
        parcel.writeString(uid)
        parcel.writeString(token)
        gender.let { gender ->
            if (gender == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(gender)
            }
        }
        age.let { age ->
            if (age == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(age)
            }
        }
        atype.let { atype ->
            if (atype == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeInt(atype)
            }
        }
        // did and rev are written after the three flagged Ints, so they are the reader's last two
        // reads.
        parcel.writeString(did)
        parcel.writeInt(rev)
    }

    /**
     * None of the written fields holds a file descriptor, so no content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginData> = object : Parcelable.Creator<LoginData> {
            // Kotlin evaluates constructor arguments left to right, so each read here lines up
            // with the matching write. os and device are non-null Strings when written, which the
            // !! depends on.
            override fun createFromParcel(parcel: Parcel): LoginData = LoginData(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readInt(),
            )

            // Gives Android a typed array of the requested size with every slot null.
            override fun newArray(size: Int): Array<LoginData?> = arrayOfNulls(size)
        }
    }
}
