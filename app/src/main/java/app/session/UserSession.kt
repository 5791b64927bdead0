package app.session

import app.util2.PrefUtil
import com.dalnolin.mmt.network.model.CustomerData
import com.dalnolin.mmt.network.model.NoticePopupData
import com.google.gson.Gson

/**
 * The signed-in customer. set() also keeps it in the USER_DATA preference, where the push service
 * reads it and logout clears it; get() reads it back from there after a restart.
 */
object UserSession {
    private const val USER_DATA = "USER_DATA"
    private var customer: CustomerData? = null

    var notice: ArrayList<NoticePopupData>? = null

    fun get(): CustomerData {
        customer?.let { return it }
        val stored = PrefUtil.getString(USER_DATA)
        val data = (if (stored.isEmpty()) null else Gson().fromJson(stored, CustomerData::class.java))
            ?: CustomerData(null, null, null, null, true, 0, 0, 0, 0, 0, 0, 0, artist_pic = null)
        customer = data
        return data
    }

    fun set(data: CustomerData) {
        customer = data
        PrefUtil.write(USER_DATA, Gson().toJson(data))
    }
}
