/*
 * Exposes values from native functions and an access key stored in preferences. aKey reads and
 * writes PrefUtil under LOCAL_AKEY, and removeAllKeys clears that key along with four other fixed
 * preference entries.
 */
package com.dalnolin.mmt.application

import app.util2.PrefUtil

object Keys {
    external fun getPublicKey(): String
    external fun getStorage(): String
    external fun getGPCLicenseKey(): String
    external fun getFSURL(key: String): String


    val LOCAL_AKEY = "LOCAL_AKEY"
    var aKey : String
        get() = PrefUtil.getString(LOCAL_AKEY)
        set(akey) {
            PrefUtil.write(LOCAL_AKEY, akey)
        }

    fun removeAKey() {
        PrefUtil.remove(LOCAL_AKEY)
    }

    fun removeAllKeys() {
        removeAKey()
        PrefUtil.remove("LAUNGUAGE")
        PrefUtil.remove("USER_DATA")
        PrefUtil.remove("TOAST_NOTIFICATION_HIDE")
        PrefUtil.remove("TEMP_WRITE")
    }
}
