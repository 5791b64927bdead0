package app.util2

import android.util.Log

/**
 * Writes a debug line to the log when printing is on: DebugLog(msg) or DebugLog(tag, msg).
 */
class DebugLog(tag: String, msg: String?) {
    constructor(msg: String?) : this("MMT", msg)

    init {
        if (printLog) Log.d(tag, msg ?: "null")
    }

    companion object {
        private var printLog = true

        fun setPrintLog(print: Boolean) {
            printLog = print
        }
    }
}
